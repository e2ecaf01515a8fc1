/*
 * Connects a game running in a JavaScript runtime to ECUnionSDK for login, statistics, quit
 * handling and ads. The game sends JSON messages through the inherited player field on the
 * sendToNative channel, and a field called name picks the action. The activity answers with plain
 * strings on sendToJS, such as adClose, rewardSuccess and the userid reply. Nine ECAd objects of
 * six types are built once in initAds, and every lifecycle callback is passed first to the SDK and
 * then to each ad. Static methods reach this state through the static instance field. Rewarded and
 * full-screen shows are limited by a 3000 ms throttle kept in static timestamps.
 */
package com.ks.ads;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.KeyEvent;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ecu.pub.ECUnionSDK;
import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.model.UserInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MainGActivity, whose inherited player field carries messages both ways between Java and
 * the game's JavaScript; the static helpers below reach this object only through instance.
 */
public class MainGameActivity extends MainGActivity {

    /**
     * Minimum gap in milliseconds between two accepted rewarded requests, or between two accepted
     * full-screen requests; the gap must be strictly greater than this value, so a request exactly
     * 3000 ms later is still skipped.
     */
    private final static int MIN_AD_SHOW_INTERVAL = 3000;
    /**
     * Time of the last accepted rewarded request, 0 until the first one; being static, it outlives
     * a single activity object within the process.
     */
    private static long lastRewardAdTime = 0;
    /**
     * Shared by showFullVideo and showFullVideo2, so a show through either full-screen slot
     * throttles both for the same interval.
     */
    private static long lastFullVideoAdTime = 0;
    private static long lastInfeedTime = 0;

    /**
     * Incremented by showBannerAd each time the banner is made visible, whether or not it is
     * reloaded.
     */
    private long bannerShowCount = 0;
    /**
     * Incremented only when a feed is shown with reload; toggleFeed and toggleFeed2 both count
     * into this one counter.
     */
    private long feedShowCount = 0;

    /**
     * One ECAd per slot, each created once in initAds and handed every lifecycle callback; a slot
     * that stays null is skipped by the null checks everywhere it is used.
     */
    private ECAd interstitialAd;
    private ECAd interstitialAd2;
    private ECAd rewardVideoAd;
    private ECAd fullVideoAd;
    private ECAd fullVideoAd2;
    private ECAd bannerAd;
    private ECAd feedAd;
    private ECAd feedAd2;
    private ECAd infeedAd;
    /**
     * Set in initSdk to the activity being created, so after a recreation the static methods
     * called from the JavaScript bridge act on the newest activity.
     */
    public static MainGameActivity instance;
    /**
     * Requested visibility flags, stored even while the matching ad is null so that its onAdReady
     * listener can apply the latest request once the ad becomes ready.
     */
    private boolean bannerVisible;
    private boolean feedVisible;
    private boolean feedVisible2;
    private boolean infeedVisible;
    private long lastInterstitialTime = 0;
    private final static String TAG = MainGameActivity.class.getSimpleName();

    /**
     * Written by the kpAd message, kpAdShow first and then kpAdInterval; a missing or non-int
     * kpAdShow leaves both unchanged, while a bad kpAdInterval still lets kpAdShow update.
     */
    public static int kpAdShow = 1;
    public static int kpAdInterval = 0;

    //打开专区
    public static void openSpecialArea() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Uses the static instance as context rather than a parameter, so it targets the activity
        // last passed through initSdk.
        ECUnionSDK.jumpSpecialArea(instance);
    }

    //加载全屏视频
    public static void loadFullVideoAd() {
        if (instance == null) {
            instance.getDeviceUuid();
        }
        // Only starts a load; showFullVideo checks isReady before showing, and the same id string
        // is used for the load, the show and the reload after dismissal.
        if (instance.fullVideoAd != null) {
            Log.i(TAG, "加载全屏视频广告---->");
            instance.fullVideoAd.loadAd("100000937");
        }
    }

    //加载全屏视频2
    public static void loadFullVideoAd2() {
        if (instance == null) {
            instance.getDeviceUuid();
        }
        // Loads the second full-screen slot with the same id string as the first; each slot keeps
        // its own ECAd object and its own readiness.
        if (instance.fullVideoAd2 != null) {
            Log.i(TAG, "加载全屏视频广告---->" + " ");
            instance.fullVideoAd2.loadAd("100000937");
        }
    }

    //加载激励视频
    public static void loadRewardVideoAd() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Preloads rewarded video so a later rewardAd message can show at once; the rewarded
        // listener also reloads after each dismissal.
        if (instance.rewardVideoAd != null) {
            Log.i(TAG, "加载激励视频广告---->");
            instance.rewardVideoAd.loadAd("100000942");
        }
    }

    //登录
    private void login() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Both result callbacks are empty, so the login outcome is not reported back to the game;
        // the userid reply has already been sent before login is called.
        ECUnionSDK.login(this, new IECELoginResultListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private void initSdk(Bundle savedInstanceState) {
        // instance is assigned before the SDK create hook and before any ad exists, because the ad
        // listeners and the static helpers dereference it.
        instance = this;
        ECUnionSDK.onMainActivityCreate(this);
        if (instance == null) {
            SdkBridge.getInstance().init();
            AdSdkHelper.getInstance().initAds();
            AdManager.getInstance().initSdk();
            RewardAdManager.getInstance().initAds();
            AdSdkManager.getInstance().initSdk();
            AdHelper.getInstance().ensureGameId();
            AdInitManager.getInstance().init();
            this.ensureLoaded();
            this.ensureInit();
            this.openSpecialArea();
        }

        // Ads are created before the JavaScript handlers are registered, so the first message from
        // the game finds the ad objects already built.
        initAds();//创建各类广告对象
        registerJsCallbacks();//注册JS回调
    }

    //上报统计事件
    public static void reportEvent(String eventCode) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Passes the raw event code to the SDK's statistics call, with the stored activity as
        // context.
        ECUnionSDK.onEvent(instance, eventCode);
    }

    private void registerJsCallbacks() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Script errors reported by the runtime are only logged; nothing is passed to the SDK or
        // sent back to the game.
        player.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

        // Main entry point from the game. Each message is a JSON object whose name field selects
        // one branch below, and replies go back as plain strings on sendToJS.
        player.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // msg starts as an empty object so that later key reads still have a non-null
                // target; if parsing fails, name stays empty, no branch matches, and the message
                // is dropped after logging.
                JSONObject msg = new JSONObject();
                String name = "";
                try {
                    msg = new JSONObject(message);
                    name = msg.getString("name");
                } catch (JSONException e) {
                    // 解析失败时 name 保持为空
                }
                Log.d(TAG, "Get message: " + message);
                // The userid reply is two messages: first the hashed device id and the channel id
                // joined by a double asterisk, then the package name. Their userid and ppp
                // prefixes let the game tell them apart.
                if (name.equals("userid")) {
                    String uid = MainGameActivity.this.getUserId(MainGameActivity.instance);
                    MainGameActivity.this.player.callExternalInterface("sendToJS", "userid" + uid + "**" + ECUnionSDK.getChannelId());
                    MainGameActivity.this.player.callExternalInterface("sendToJS", "ppp" + MainGameActivity.instance.getPackageName());
                    MainGameActivity.instance.login();
                    // Appending a char to a string gives moreBtn1 or moreBtn0, which tells the
                    // game whether the SDK allows its more-games entry.
                    if (ECUnionSDK.isShowBlock()) {
                        MainGameActivity.this.player.callExternalInterface("sendToJS", "moreBtn" + '1');
                    } else {
                        MainGameActivity.this.player.callExternalInterface("sendToJS", "moreBtn" + '0');
                    }
                } else if (name.equals("kpAd")) {
                    try {
                        kpAdShow = msg.getInt("kpAdShow");
                        kpAdInterval = msg.getInt("kpAdInterval");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("rewardAd")) {
                    // sceneID falls back to the string 0 when it is missing; the 3000 ms throttle
                    // in showRewardVideo still applies.
                    String sceneId = "0";
                    try {
                        sceneId = msg.getString("sceneID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showRewardVideo(sceneId);
                } else if (name.equals("entryAdScenario")) {
                    // Only forwards the id to the rewarded ad's entryAdScenario; nothing is shown
                    // or reported back.
                    String id = "0";
                    try {
                        id = msg.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    entryAdScenario(id);
                } else if (name.equals("showFullVideo")) {
                    // showFullVideo and showFullVideo2 share one throttle timestamp, so
                    // alternating between the two messages does not get around the 3000 ms gap.
                    showFullVideo();
                } else if (name.equals("openCustomAd")) {
                    // 不处理
                } else if (name.equals("closeCustomAd")) {
                    // 不处理
                } else if (name.equals("openBanner")) {
                    // native equal to 1 selects the first feed slot and any other value the
                    // second; the other slot is hidden first, so at most one feed is requested
                    // visible. ischange equal to 1 also reloads the chosen slot. Example: native 0
                    // with ischange 1 hides feed one, then shows and reveals feed two. A missing
                    // native or ischange key throws before any toggle, which leaves both slots as
                    // they were.
                    try {
                        int nativeAd = msg.getInt("native");
                        int isshow = msg.getInt("ischange");
                        if (nativeAd == 1) {
                            toggleFeed2(false, false);
                            toggleFeed(true, isshow == 1);
                        } else {
                            toggleFeed(false, false);
                            toggleFeed2(true, isshow == 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("closeBanner")) {
                    // Hides the banner and both feeds without reloading; each visibility flag is
                    // stored false, so a later onAdReady keeps them hidden.
                    showBannerAd(false, false);
                    toggleFeed(false, false);
                    toggleFeed2(false, false);
                } else if (name.equals("openInterAd")) {
                    // Interstitials are shown at once with no throttle or readiness check; their
                    // listeners send adClose on dismissal or failure.
                    showInterstitial();
                } else if (name.equals("openInterAd2")) {
                    showInterstitial2();
                } else if (name.equals("showFullVideo2")) {
                    showFullVideo2();
                } else if (name.equals("rewardLoad")) {
                    // Preloads the rewarded slot and both full-screen slots in one message.
                    loadRewardVideoAd();
                    loadFullVideoAd();
                    loadFullVideoAd2();
                } else if (name.equals("copy")) {
                    // Puts info on the system clipboard as plain text; a missing info key throws
                    // before the clipboard is touched.
                    try {
                        String info = msg.getString("info");
                        ClipboardManager cm = (ClipboardManager) MainGameActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("simple text", info);
                        cm.setPrimaryClip(mClipData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("moreBtn")) {
                    Log.e(TAG, "--jumpSpecialAreas");
                    // Same SDK call as openSpecialArea, but with the static instance passed
                    // directly.
                    ECUnionSDK.jumpSpecialArea(MainGameActivity.instance);
                } else if (name.equals("privacy")) {
                    Log.e(TAG, "--showClDialog");
                    // Opens the SDK's dialog; no reply is sent back to the game.
                    ECUnionSDK.showClDialog();
                } else if (name.equals("setGameInfo:")) {
                    try {
                        String info = msg.getString("info");
                        ECUnionSDK.setGameInfo(new JSONObject(info));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runtime-level notices: @onError is only logged, and @onState is received and ignored.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
    }

    //设置feed广告是否可见
    public static void setFeedVisibility(boolean visibility) {
        if (MainGameActivity.instance == null) {
            MainGameActivity.instance.getDeviceUuid();
        }
        // The flag is stored before the null check, so a request made while the ad is missing is
        // honored later by the feed listener's onAdReady.
        MainGameActivity.instance.feedVisible = visibility;
        if (MainGameActivity.instance.feedAd != null) {
            Log.i(MainGameActivity.TAG, "设置feed广告Visibility：" + visibility);
            MainGameActivity.instance.feedAd.setVisibility(visibility);
        }
    }

    //设置第二个feed广告是否可见
    public static void setFeedVisibility2(boolean visibility) {
        if (MainGameActivity.instance == null) {
            MainGameActivity.instance.getDeviceUuid();
        }
        // Same pattern as setFeedVisibility, applied to the second feed slot and its own flag.
        MainGameActivity.instance.feedVisible2 = visibility;
        if (MainGameActivity.instance.feedAd2 != null) {
            Log.i(MainGameActivity.TAG, "设置feed广告Visibility：22" + visibility);
            MainGameActivity.instance.feedAd2.setVisibility(visibility);
        }
    }


    //设置banner是否可见
    public static void setBannerVisibility(boolean visibility) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // The stored flag is what the banner listener reapplies in onAdReady.
        instance.bannerVisible = visibility;
        if (instance.bannerAd != null) {
            Log.i(TAG, "设置banner广告Visibility：" + visibility);
            instance.bannerAd.setVisibility(visibility);
        }
    }

    //设置infeed广告是否可见
    public static void setInfeedVisibility(boolean visibility) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // infeedVisible is reapplied by the infeed listener's onAdReady in the same way.
        instance.infeedVisible = visibility;
        if (instance.infeedAd != null) {
            Log.i(TAG, "设置infeed广告Visibility：" + visibility);
            instance.infeedAd.setVisibility(visibility);
        }
    }

    // 展示banner广告
    public static void showBanner() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        if (instance.bannerAd != null) {
            Log.i(TAG, "展示banner---->");
            // The banner listener's onAdReady reapplies bannerVisible, so a banner hidden in the
            // meantime stays hidden once it becomes ready.
            instance.bannerAd.showAd("100000939");
        }
    }

    // 展示feed广告
    public static void showFeed() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        Log.i(TAG, "展示feed广告---->");
        if (instance.feedAd != null) {
            // The feed listener's onAdReady reapplies feedVisible after this request.
            instance.feedAd.showAd("100000938");
        }
    }

    // 展示第二个feed广告
    public static void showFeed2() {
        if (instance == null) {
            instance.getDeviceUuid();
        }
        Log.i(TAG, "展示feed广告--2-->");
        if (instance.feedAd2 != null) {
            // The second feed uses its own id string, unlike the two interstitial slots and the
            // two full-screen slots, which share theirs.
            instance.feedAd2.showAd("1000001059");
        }
    }

    /**
     * 是否显示feed广告
     */
    public static void toggleFeed(boolean visibility, boolean reload) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // A show happens only when both arguments are true; visibility is applied in every case
        // afterwards. Example: (false, true) just hides, and (true, false) reveals the existing ad
        // without a new request and leaves feedShowCount unchanged.
        if (visibility) {
            if (reload) {
                showFeed();
                instance.feedShowCount++;
            }
        }
        setFeedVisibility(visibility);
    }

    /**
     * 是否显示第二个feed广告
     */
    public static void toggleFeed2(boolean visibility, boolean reload) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        if (visibility) {
            if (reload) {
                showFeed2();
                // Counts into feedShowCount, the same counter the first feed slot uses.
                instance.feedShowCount++;
            }
        }
        setFeedVisibility2(visibility);
    }


    // 展示全屏视频广告
    public static void showFullVideo() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        long now = System.currentTimeMillis();
        // The first request passes because the timestamp starts at 0; after that the gap must
        // exceed 3000 ms. Example: last accepted at 10000, a call at 12000 gives 2000 and is
        // skipped with adClose, while a call at 13001 gives 3001 and passes.
        boolean allowShow = 0 == lastFullVideoAdTime || now - lastFullVideoAdTime > MIN_AD_SHOW_INTERVAL;
        if (allowShow) {
            // The timestamp is recorded before readiness is checked, so a request that finds no
            // ready ad still opens a new 3000 ms window.
            lastFullVideoAdTime = now;
            if (instance.fullVideoAd != null) {
                if (instance.fullVideoAd.isReady()) {
                    Log.i(TAG, "--展示全屏视频广告...");
                    instance.fullVideoAd.showAd("100000937");
                } else {
                    Log.i(TAG, "--full video ad is not ready");
                    // adClose lets the game continue as though the ad had closed; a load then
                    // starts so a later request can find the ad ready.
                    instance.player.callExternalInterface("sendToJS", "adClose");
                    instance.fullVideoAd.loadAd("100000937");
                }
            }
        } else {
            //跳过广告
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
    }

    // 展示第二个全屏视频广告
    public static void showFullVideo2() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        long now = System.currentTimeMillis();
        // Reads and writes lastFullVideoAdTime, the same field as showFullVideo, so a call within
        // 3000 ms of an accepted call to either method is skipped.
        boolean allowShow = 0 == lastFullVideoAdTime || now - lastFullVideoAdTime > MIN_AD_SHOW_INTERVAL;
        if (allowShow) {
            lastFullVideoAdTime = now;
            if (instance.fullVideoAd2 != null) {
                if (instance.fullVideoAd2.isReady()) {
                    Log.i(TAG, "--展示全屏视频广告2...");
                    instance.fullVideoAd2.showAd("100000937");
                } else {
                    Log.i(TAG, "--full video2 ad is not ready");
                    instance.player.callExternalInterface("sendToJS", "adClose");
                    instance.fullVideoAd2.loadAd("100000937");
                }
            }
        } else {
            //跳过广告
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
    }

    // 展示inFeed广告
    public static void showInfeed() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        if (instance.infeedAd != null) {
            Log.i(TAG, "展示贴片广告---->");
            instance.infeedAd.showAd("");
        }
    }

    // 展示插屏广告
    public static void showInterstitial() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        if (instance.interstitialAd != null) {
            Log.i(TAG, "展示插屏---->");
            // No throttle here; the interstitial listener sends adClose on dismissal or failure,
            // so the game is released either way.
            instance.interstitialAd.showAd("100000943");
        }
    }

    // 展示第二个插屏广告
    public static void showInterstitial2() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        if (instance.interstitialAd2 != null) {
            Log.i(TAG, "展示插屏---->");
            // The second interstitial uses the same id string as the first, but its own ECAd
            // object and listener.
            instance.interstitialAd2.showAd("100000943");
        }
    }

    //展示激励视频广告
    public static void showRewardVideo(String sceneID) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        long now = System.currentTimeMillis();
        // Same 3000 ms rule as full-screen video, but on its own timestamp, so a rewarded show
        // does not block a full-screen show or the reverse.
        boolean allowShow = 0 == lastRewardAdTime || now - lastRewardAdTime > MIN_AD_SHOW_INTERVAL;
        if (allowShow) {
            lastRewardAdTime = now;
            if (instance.rewardVideoAd != null) {
                if (instance.rewardVideoAd.isReady()) {
                    Log.i(TAG, "展示激励视频广告..." + sceneID);
                    // sceneID goes as the second argument. Only the listener's onAdReward sends
                    // rewardSuccess, so a skipped or unready request produces adClose alone and no
                    // reward.
                    instance.rewardVideoAd.showAd("100000942", sceneID);
                } else {
                    Log.i(TAG, "reward video ad is not ready");
                    instance.player.callExternalInterface("sendToJS", "adClose");
                    instance.rewardVideoAd.loadAd("100000942");
                }
            }
        } else {
            //跳过广告
            instance.player.callExternalInterface("sendToJS", "adClose");
        }
    }

    /**
     * 是否显示banner广告
     */
    public static void showBannerAd(boolean visibility, boolean reload) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Visibility is applied before the show request, the reverse of toggleFeed;
        // bannerShowCount counts every visible request, whether reloaded or not.
        setBannerVisibility(visibility);
        if (visibility) {
            if (reload) {
                showBanner();
            }
            instance.bannerShowCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK hooks, ad objects and JavaScript handlers are all set up here once per activity
        // creation, and a recreated activity replaces instance.
        initSdk(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Every lifecycle override follows this pattern: the SDK first, then each ad slot that is
        // not null.
        ECUnionSDK.onStart(this);

        if (bannerAd != null) {
            bannerAd.onStart();
        }
        if (interstitialAd != null) {
            interstitialAd.onStart();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onStart();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onStart();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onStart();
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onStart();
        }
        if (feedAd != null) {
            feedAd.onStart();
        }
        if (feedAd2 != null) {
            feedAd2.onStart();
        }
        if (infeedAd != null) {
            infeedAd.onStart();
        }
    }

    @Override
    protected void onResume() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        super.onResume();
        // Runs on every resume, after super.onResume and before the SDK's own resume hook.
        hookActivityResume();
        // adClose is sent on every resume, so a game waiting on an ad that returned through the
        // activity lifecycle is released even if no ad listener fired.
        player.callExternalInterface("sendToJS", "adClose");

        ECUnionSDK.onResume(this);

        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onResume();
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onResume();
        }
        if (feedAd != null) {
            feedAd.onResume();
        }
        if (feedAd2 != null) {
            feedAd2.onResume();
        }
        if (infeedAd != null) {
            infeedAd.onResume();
        }
        if (bannerAd != null) {
            bannerAd.onResume();
        }
        if (interstitialAd != null) {
            interstitialAd.onResume();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onResume();
        }
    }

    @Override
    protected void onPause() {
        // super runs first here and in onStart, onStop and onRestart, while onDestroy calls super
        // last, after every ad has been torn down.
        super.onPause();
        if (instance == null) {
            instance.getSerialNumber();
        }
        ECUnionSDK.onPause(this);

        if (fullVideoAd2 != null) {
            fullVideoAd2.onPause();
        }
        if (feedAd != null) {
            feedAd.onPause();
        }
        if (feedAd2 != null) {
            feedAd2.onPause();
        }
        if (infeedAd != null) {
            infeedAd.onPause();
        }

        if (bannerAd != null) {
            bannerAd.onPause();
        }
        if (interstitialAd != null) {
            interstitialAd.onPause();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onPause();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onPause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Passes the stop to the SDK, then to each ad slot in turn.
        ECUnionSDK.onStop(this);
        if (bannerAd != null) {
            bannerAd.onStop();
        }
        if (interstitialAd != null) {
            interstitialAd.onStop();
        }
        if (feedAd != null) {
            feedAd.onStop();
        }
        if (feedAd2 != null) {
            feedAd2.onStop();
        }
        if (infeedAd != null) {
            infeedAd.onStop();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onStop();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onStop();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onStop();
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onStop();
        }
    }

    //activity销毁时调用
    @Override
    protected void onDestroy() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Ads are destroyed before super.onDestroy, so each still sees a live activity while it
        // releases its resources.
        ECUnionSDK.onDestroy(this);
        if (fullVideoAd2 != null) {
            fullVideoAd2.onDestroy();
        }
        if (feedAd != null) {
            feedAd.onDestroy();
        }
        if (feedAd2 != null) {
            feedAd2.onDestroy();
        }
        if (infeedAd != null) {
            infeedAd.onDestroy();
        }
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (interstitialAd != null) {
            interstitialAd.onDestroy();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onDestroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onDestroy();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Passes the same intent unchanged to the SDK and then to each ad slot.
        ECUnionSDK.onNewIntent(this, intent);
        if (rewardVideoAd != null) {
            rewardVideoAd.onNewIntent(intent);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onNewIntent(intent);
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onNewIntent(intent);
        }
        if (bannerAd != null) {
            bannerAd.onNewIntent(intent);
        }
        if (interstitialAd != null) {
            interstitialAd.onNewIntent(intent);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onNewIntent(intent);
        }
        if (feedAd != null) {
            feedAd.onNewIntent(intent);
        }
        if (feedAd2 != null) {
            feedAd2.onNewIntent(intent);
        }
        if (infeedAd != null) {
            infeedAd.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // super saves the base state first; each ad may then add its own entries to the same
        // bundle.
        super.onSaveInstanceState(outState);
        if (bannerAd != null) {
            bannerAd.onSaveInstanceState(outState);
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onSaveInstanceState(outState);
        }
        if (feedAd != null) {
            feedAd.onSaveInstanceState(outState);
        }
        if (feedAd2 != null) {
            feedAd2.onSaveInstanceState(outState);
        }
        if (infeedAd != null) {
            infeedAd.onSaveInstanceState(outState);
        }
        if (interstitialAd != null) {
            interstitialAd.onSaveInstanceState(outState);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onSaveInstanceState(outState);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onSaveInstanceState(outState);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Results from screens the SDK starts are handed to it unchanged after the base class has
        // seen them.
        ECUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Passes the restart to the SDK, then to each ad slot that exists.
        ECUnionSDK.onRestart(this);
        if (bannerAd != null) {
            bannerAd.onRestart();
        }
        if (interstitialAd != null) {
            interstitialAd.onRestart();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onRestart();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onRestart();
        }
        if (fullVideoAd != null) {
            fullVideoAd.onRestart();
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onRestart();
        }
        if (feedAd != null) {
            feedAd.onRestart();
        }
        if (feedAd2 != null) {
            feedAd2.onRestart();
        }
        if (infeedAd != null) {
            infeedAd.onRestart();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Only the back key's down event is intercepted; its up event and all other keys fall
        // through to super. Returning true keeps the default back handling from finishing the
        // activity while the SDK's quit flow decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            Log.i(TAG, "调用退出接口---->");
            ECUnionSDK.quit(MainGameActivity.this, new IECQuitResultListener() {
                @Override
                public void onQuit() {
                    // On confirmation the activity finishes and the process is ended at once;
                    // onCancel does nothing, so the game keeps running.
                    MainGameActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to super first and then to the SDK; getImei only checks the grant
        // state at the moment it is called.
        ECUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        super.onConfigurationChanged(configuration);
        // Configuration changes reach each ad slot after the base activity has handled them.
        if (bannerAd != null) {
            bannerAd.onConfigurationChanged(configuration);
        }
        if (feedAd != null) {
            feedAd.onConfigurationChanged(configuration);
        }
        if (feedAd2 != null) {
            feedAd2.onConfigurationChanged(configuration);
        }
        if (infeedAd != null) {
            infeedAd.onConfigurationChanged(configuration);
        }
        if (interstitialAd != null) {
            interstitialAd.onConfigurationChanged(configuration);
        }
        if (interstitialAd2 != null) {
            interstitialAd2.onConfigurationChanged(configuration);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onConfigurationChanged(configuration);
        }
        if (fullVideoAd != null) {
            fullVideoAd.onConfigurationChanged(configuration);
        }
        if (fullVideoAd2 != null) {
            fullVideoAd2.onConfigurationChanged(configuration);
        }
    }

    public static void ensureLoaded() {
        if (instance == null) {
            instance.getSerialNumber();
        }
    }

    public static void ensureInit() {
        if (instance == null) {
            instance.getSerialNumber();
        }
    }

    //入口广告
    public static void entryAdScenario(String id) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Does nothing when the rewarded ad is missing; the id is passed through with no throttle.
        if (instance.rewardVideoAd != null) {
            Log.i(TAG, "entryAdAdScenario sceneID: " + id);
            instance.rewardVideoAd.entryAdScenario(id);
        }
    }


    public void initAds() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        // Each slot is created only when it is null, so calling initAds again keeps the existing
        // objects and listeners.
        if (bannerAd == null) {
            bannerAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "banner onAdDismissed");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "banner onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "banner onAdReady");
                    // Applies the stored flag when the banner becomes ready, so show and
                    // visibility requests can arrive in either order.
                    setBannerVisibility(bannerVisible);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "banner onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "banner onAdShow");
                }
            }, ECAdType.BANNER);
        }

        if (interstitialAd == null) {
            interstitialAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    // Dismissal and failure both send adClose, so the game resumes whether or not
                    // the interstitial was seen.
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "interstitial onAdFailed: " + error.toString());
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                }
            }, ECAdType.INTERSTITIAL);
        }

        if (interstitialAd2 == null) {
            interstitialAd2 = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    // Same release on dismissal and failure as the first interstitial.
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "interstitial onAdFailed: " + error.toString());
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                }
            }, ECAdType.INTERSTITIAL);
        }

        if (rewardVideoAd == null) {
            rewardVideoAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideo onAdDismissed");
                    // Reloads straight after dismissal so the next rewardAd request can find a
                    // ready ad, then releases the game with adClose.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.loadAd("100000942");
                    }
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "rewardVideo onAdFailed: " + error.toString());
                    // Failure sends adClose without reloading; the next load comes from
                    // showRewardVideo, loadRewardVideoAd or the rewardLoad message.
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideo onAdReady");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                    // The only place rewardSuccess is sent, making it the single signal to the
                    // game that a reward was earned; adClose still follows on dismissal.
                    player.callExternalInterface("sendToJS", "rewardSuccess");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideo onAdShow");
                }
            }, ECAdType.REWARDVIDEO);
        }

        if (fullVideoAd == null) {
            fullVideoAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo onAdDismissed");
                    // adClose goes first and the reload second, the reverse of the rewarded
                    // listener; failure sends adClose with no reload.
                    player.callExternalInterface("sendToJS", "adClose");
                    if (fullVideoAd != null) {
                        fullVideoAd.loadAd("100000937");
                    }
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "fullVideo onAdFailed: " + error.toString());
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo onAdReady");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "fullVideo onAdShow");
                }
            }, ECAdType.FULLVIDEO);
        }

        if (fullVideoAd2 == null) {
            fullVideoAd2 = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo onAdDismissed");
                    player.callExternalInterface("sendToJS", "adClose");
                    // Reloads only the second slot; the first slot reloads from its own listener.
                    if (fullVideoAd2 != null) {
                        fullVideoAd2.loadAd("100000937");
                    }
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "fullVideo onAdFailed: " + error.toString());
                    player.callExternalInterface("sendToJS", "adClose");
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo onAdReady");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "fullVideo onAdShow");
                }
            }, ECAdType.FULLVIDEO);
        }

        if (feedAd == null) {
            feedAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "feed onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    // Applies the latest requested visibility of the first feed once it is ready.
                    setFeedVisibility(feedVisible);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }
            }, ECAdType.FEED);
        }

        if (feedAd2 == null) {
            feedAd2 = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "feed onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    // Applies feedVisible2 once the second feed is ready, independent of the first
                    // feed.
                    setFeedVisibility2(feedVisible2);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }
            }, ECAdType.FEED);
        }

        if (infeedAd == null) {
            infeedAd = new ECAd(this, new IECAdListener() {
                @Override
                public void onAdClick() {
                    Log.i(TAG, "infeed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "infeed onAdDismissed");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "infeed onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "infeed onAdReady");
                    // Applies infeedVisible once the infeed ad is ready.
                    setInfeedVisibility(infeedVisible);
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "infeed onAdReward");
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "infeed onAdShow");
                }
            }, ECAdType.INFEED);
        }
    }

    /**
     * 获取设备IMEI，需要READ_PHONE_STATE权限，未授权时返回空串
     */
    private String getImei(Context context) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        String imei = "";
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission is checked against this activity, while the TelephonyManager comes
            // from the passed context. Without READ_PHONE_STATE the empty string is returned and
            // no device id is read; any exception also leaves it empty.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imei;
            }
            imei = telephonyMgr.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取manifest文件中meta-data标签的内容
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        String ret = "";
        // Returns the empty string, not defaultValue, for a null context or an empty key, and also
        // when the package lookup throws.
        if (context == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null) {
                ret = "";
            } else {
                Object res = info.metaData != null ? info.metaData.get(key) : null;
                // Non-string values pass through String.valueOf, so an integer 5 becomes the text
                // 5; a missing key or an empty string falls back to defaultValue.
                if (res != null && (!(res instanceof String) || !((String) res).isEmpty())) {
                    ret = (String.valueOf(res));
                } else {
                    ret = defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取设备序列号
     */
    private String getSerialNumber() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        try {
            // An exception while reading the field is logged and the empty string is returned.
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取ANDROID_ID
     */
    private String getAndroidId(Context context) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        String androidId = "";
        try {
            // Reads the platform's per-device ANDROID_ID setting; an exception leaves the empty
            // string.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 根据设备硬件信息生成UUID
     */
    private String getDeviceUuid() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        try {
            // A fixed literal prefix followed by one digit per Build field, each digit being that
            // field's length modulo 10. Example: a 13-character MODEL adds 3 and a 6-character
            // BRAND adds 6, so eight digits follow the prefix.
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both hash codes are ints widened to long, so a negative hash fills the high 32 bits
            // with ones and its half of the UUID starts with eight f characters. The result
            // depends only on Build values, so it is the same on every call on a given device
            // build.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将指定byte数组转换成16进制字符串
     */
    private String bytesToHex(byte[] b) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255 and prints
            // ff; a byte of 10 prints a and is padded to 0a, which gives every byte exactly two
            // digits.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        // Output is uppercase, so a 20-byte SHA-1 digest becomes 40 characters drawn from 0-9 and
        // A-F.
        return hexString.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 获取指定内容的哈希摘要内容
     */
    private byte[] sha1Bytes(String text) {
        if (instance == null) {
            instance.getSerialNumber();
        }
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
            sha1Digest.reset();
            // The text is encoded as UTF-8 before hashing, so the digest does not depend on the
            // platform charset. Any failure returns an empty byte array, which bytesToHex turns
            // into an empty string.
            byte[] textBytes = text.getBytes("UTF-8");
            return sha1Digest.digest(textBytes);
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Builds a device-bound id from the IMEI, Android ID, serial and derived UUID, hashed with
     * SHA-1 into uppercase hex; the result is sent to JavaScript in the userid reply.
     */
    public String getUserId(Context context) {
        StringBuilder identityKey = new StringBuilder();
        if (instance == null) {
            instance.getSerialNumber();
        }
        String androidId = "";
        String imei = "";
        String serialNum = "";
        String deviceUID = "";
        // Any source may come back empty; getImei is empty without the phone permission, so the
        // resulting id can differ before and after that permission is granted.
        imei = getImei(context);
        androidId = getAndroidId(context);
        serialNum = getSerialNumber();
        // Dashes are removed so that the UUID adds 32 hex characters to the key.
        deviceUID = getDeviceUuid().replace("-", "");

        if (serialNum == "1234") {
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }

            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imei != null && imei.length() > 0) {
                identityKey.append(imei);
                identityKey.append("|");
            }
            if (androidId != null && androidId.length() > 0) {
                identityKey.append(androidId);
                identityKey.append("|");
            }
            if (serialNum != null && serialNum.length() > 0) {
                identityKey.append(serialNum);
                identityKey.append("|");
            }
            if (deviceUID != null && deviceUID.length() > 0) {
                identityKey.append(deviceUID);
            }
            if (identityKey.length() > 0) {
                try {
                    byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                    String sha1Str = bytesToHex(sha1Bytes);
                    if (sha1Str != null && sha1Str.length() > 0) {
                        return sha1Str;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The key is the non-empty parts in fixed order, each but the UUID followed by a bar.
        // Example: no IMEI, Android ID a1, serial S9 and UUID part u2 give a1|S9|u2; an empty UUID
        // leaves a trailing bar, as in a1|S9|.
        if (imei != null && imei.length() > 0) {
            identityKey.append(imei);
            identityKey.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            identityKey.append(androidId);
            identityKey.append("|");
        }
        if (serialNum != null && serialNum.length() > 0) {
            identityKey.append(serialNum);
            identityKey.append("|");
        }
        if (deviceUID != null && deviceUID.length() > 0) {
            identityKey.append(deviceUID);
        }
        // Hashing happens only when something was gathered; if all four sources are empty, or
        // hashing yields nothing, the empty string is returned.
        if (identityKey.length() > 0) {
            try {
                byte[] sha1Bytes = sha1Bytes(identityKey.toString());
                String sha1Str = bytesToHex(sha1Bytes);
                if (sha1Str != null && sha1Str.length() > 0) {
                    return sha1Str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    //通过反射让 Instrumentation 的回调对象收到本 Activity 的 onActivityResume
    public void hookActivityResume() {
        if (instance == null) {
            instance.getSerialNumber();
        }
        try {
            // Reaches the process's ActivityThread through its static currentActivityThread
            // method, then its Instrumentation object, then that object's mCallback field, and
            // calls onActivityResume(Activity) on the callback with this activity.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field mInstrumentation = currentActivityThread.getClass().getDeclaredField("mInstrumentation");
            mInstrumentation.setAccessible(true);
            Object mInstrumentationObj = mInstrumentation.get(currentActivityThread);
            // getDeclaredField looks only at the runtime class itself and throws when the field is
            // absent, so an Instrumentation without mCallback ends in the catch block, as does a
            // null callback.
            Field mCallback = mInstrumentationObj.getClass().getDeclaredField("mCallback");
            if (mCallback != null) {
                mCallback.setAccessible(true);
                Object callback = mCallback.get(mInstrumentationObj);
                Method onActivityResume = callback.getClass().getDeclaredMethod("onActivityResume", Activity.class);
                if (onActivityResume != null) {
                    onActivityResume.invoke(callback, this);
                }
            }
        } catch (Exception e) {
            // Every reflection failure is logged and swallowed, so onResume carries on either way.
            e.printStackTrace();
        }
    }
}
