/*
 * Builds a SHA-1 device id from system identifiers, relays messages from the Egret JavaScript side
 * to native ad calls, throttles ad show and close events, and grows a payload string from session
 * fields. JS messages arrive through the callbacks that registerNativeCallbacks installs on
 * nativePlayer, and most of them route to initialize. The static ad methods form one chain:
 * runAdFlow leads to onRewardClosed, then to the close throttle, the show throttle and refreshAll.
 * The throttles share the static lastShowTime and lastCloseTime and reach JS through the static
 * instance, so getInstance and nativePlayer must be set up before they fire. The lifecycle hooks
 * append the non-null session fields to payload, which only grows.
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

public class AdManager42 {

  private boolean adEnabled = false;
  private boolean initialized = false;
  private boolean ready = false;

  private long sessionStart = 0;
  private long lastTick = 0;
  private long elapsedTime = 0;

  private static final String TAG = "a1000102";

  /**
   * Bridge to the JavaScript runtime; every sendToJS message and every callback registration below
   * goes through it.
   */
  protected NativeBridge nativePlayer;

  /**
   * Session fields read by the payload hooks, which append each one only when it is non-null.
   */
  private String gameId;
  private String extraInfo;
  private String channelId;
  private String userName;
  private String serverId;
  private String platform;
  private String sessionToken;
  /**
   * Grows with each hook call and is not reset anywhere here; initialize seeds it only while it is
   * null.
   */
  private String payload;

  /**
   * Set lazily by getInstance; the static throttles and the JS callback reach nativePlayer through
   * it.
   */
  public static AdManager42 instance = null;

  /**
   * Both timestamps are shared by all instances; zero means no event yet, so the first show or
   * close always passes the three-second check.
   */
  private static long lastShowTime = 0;   // 上次广告显示时间
  private static long lastCloseTime = 0;  // 上次广告关闭时间
  private static long lastTimestamp;


  /**
   * Returns an empty string if reading the field throws, so callers can treat empty as absent.
   */
  private String getSerial()
  {
    String serial = "";
    try
    {
      serial = Build.SERIAL;
    } catch (Exception e) {
      e.printStackTrace();
    } 
    
    return serial;
  }

  // 转为大写十六进制，每个字节写入两次
  private String toHex(byte[] bytes) {
  
    StringBuilder ret = new StringBuilder();
    // Example: byte 0x0A gives "a", which is padded to "0a", appended twice as "0a0a" and
    // uppercased to "0A0A"; each input byte yields four characters.
    for (int i = 0; i < bytes.length; i++) {
      String hex = Integer.toHexString(bytes[i] & 0xFF);
      if (hex.length() == 1) {
        ret.append("0");
      }
      ret.append(hex);
      ret.append(hex);
    }
    String outstr = ret.toString();
    return outstr.toUpperCase(Locale.CHINA);
  }

  /**
   * Builds a UUID from hardware fields. Each field's length modulo 10 becomes one digit after a
   * fixed prefix; that string's hash fills the high 64 bits and the serial's hash fills the low 64
   * bits.
   */
  private String getDeviceUuid()
  {
    try
    {
      // Example: a 12-character BOARD contributes the digit 2; HARDWARE counts three times and
      // MODEL twice, so eleven digits always follow the prefix.
      int plen = android.os.Build.BOARD.length() % 10;
      int flen = android.os.Build.BRAND.length() % 10;
      int glen = android.os.Build.DEVICE.length() % 10;
      int hlen = android.os.Build.HARDWARE.length() % 10;
      int ilen = android.os.Build.HARDWARE.length() % 10;
      int jlen = android.os.Build.HARDWARE.length() % 10;
      int klen = android.os.Build.ID.length() % 10;
      int llen = android.os.Build.MODEL.length() % 10;
      int mlen = android.os.Build.MODEL.length() % 10;
      int nlen = android.os.Build.PRODUCT.length() % 10;
      int olen = android.os.Build.SERIAL.length() % 10;


      String subid = "3883756" + plen + flen + glen + hlen + ilen + jlen + klen + llen + mlen + nlen + olen;
            
      int nhashs = subid.hashCode();
      int nhashsn = android.os.Build.SERIAL.hashCode();
      // Each int hash widens to long with sign extension, so a negative hash fills the upper 32
      // bits of its half with ones.
      UUID uuid = new UUID(nhashs, nhashsn);

      return  uuid.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Any exception, such as a null Build field, gives an empty string, which getDeviceIdHash then
    // skips.
    return "";
  }

  /**
   * A null context or a resolver failure is caught and gives an empty string; a null result from
   * getString is also handled by the caller's null check.
   */
  private String getAndroidId(Context context)
  {
    String androidId = "";
    try
    {
      androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return androidId;
  }

  // 读取电话服务并检查权限，始终返回空串
  private String getPhoneInfo(Context context)
  {
    String phoneInfo = "";
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      ContextCompat.checkSelfPermission(null, "android.permission.READ_PHONE_STATE");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return phoneInfo;
  }
  
  //获取设备hash
  public String getDeviceIdHash(Context context)
  {
    // Joins the non-empty sources with "|" in the fixed order phone, ANDROID_ID, serial, UUID, and
    // hashes the result; changing this order or the separator changes every id produced.
    StringBuilder builder = new StringBuilder();
    String deviceId = "";
    
    String phoneInfo = getPhoneInfo(context);

    // 系统ID
    String androidId = getAndroidId(context);

    // 设备序列号
    String serial = getSerial();

    String uuid = getDeviceUuid();
    // Removing the hyphens turns the 36-character UUID text into 32 characters.
    uuid = uuid.replace("-", "");
    
    // Example: with ANDROID_ID "abc", serial "S1" and UUID text U, the joined string is
    // "abc|S1|U"; the UUID has no trailing separator because it is always last.
    if ((phoneInfo != null) && (phoneInfo.length() > 0)) {
      builder.append(phoneInfo).append("|");
    }
    if ((androidId != null) && (androidId.length() > 0)) {
      builder.append(androidId).append("|");
    }
    if ((serial != null) && (serial.length() > 0)) {
      builder.append(serial).append("|");
    }
    if ((uuid != null) && (uuid.length() > 0)) {
      builder.append(uuid);
    }
    // When every source is empty, no hash is computed and the result is the empty string.
    if (builder.length() > 0) {
      try
      {
      // SHA1 结合 UTF-8 编码生成哈希
        byte[] hash = sha1Bytes(builder.toString());
        // A 20-byte SHA-1 digest becomes 80 characters through toHex; if sha1Bytes failed, it
        // returned an empty array and the id stays empty.
        deviceId = toHex(hash);
        if ((deviceId == null) || (deviceId.length() <= 0))
        {
          deviceId = "";
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return deviceId;
  }

  // 设备SHA1
  private byte[] sha1Bytes(String content)
  {
    // Starting from an empty array means a missing algorithm or encoding returns zero bytes
    // instead of throwing to the caller.
    byte[] hash = ("").getBytes();
    try
    {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
      messageDigest.reset();
      messageDigest.reset();

      messageDigest.update(content.getBytes("UTF-8"));
      hash = messageDigest.digest();
      return hash;
    }
    catch (Exception e) {}
    return hash;
  }


  /**
   * refreshAll passes true and true, so both hooks run; with enabled false, only onStateChanged
   * runs.
   */
  public static void maybeShowAd(boolean enabled, boolean rewardable) 
  {
    onStateChanged(enabled);
    if (enabled)
    {
      if (rewardable)
      {
        onRewardReady();
      }  
    }   
  }


  /**
   * The reload flag is not read; the call only forwards to checkCloseThrottle.
   */
  public static void reloadAds(boolean reload) 
  {
    checkCloseThrottle();
  }
        
  public static void requestReload(boolean reload) 
  {
    reloadAds(reload);
  }

  public static void onStateChanged(boolean enabled) 
  {
  }

  public static void onRewardReady() 
  {
  }
 
 
 
  // 关闭视频广告
  public static void onRewardClosed() 
  {
    // 3 秒内重复关闭则通知 JS
    long expired;
    // A close within 3000 ms of the stored one notifies JS and keeps the old timestamp, so the
    // window is measured from the last close that was not throttled.
    long currentTimeMillis = System.currentTimeMillis();
    if (0 != lastCloseTime && currentTimeMillis - lastCloseTime <= 3000) {
        expired = 0;
    } else {
        expired = 1;
    }

    if (expired != 0) {
        lastCloseTime = currentTimeMillis;
       } else {
           instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
     }
    // When the window had expired, the branch above has just stored the current time, so the same
    // check in checkCloseThrottleAndStart sees a gap near zero and sends "adClose". Example: a
    // first close at t=10000 with lastCloseTime 0 stores 10000, and the second check then measures
    // 0 ms.
    checkCloseThrottleAndStart();
  }

  public static void checkCloseThrottleAndStart() {

    // 3 秒内重复关闭则通知 JS
    long expired;
    long currentTimeMillis = System.currentTimeMillis();
    if (0 != lastCloseTime && currentTimeMillis - lastCloseTime <= 3000) {
        expired = 0;
    } else {
       expired = 1;
    }

    if (expired != 0) {
        lastCloseTime = currentTimeMillis;
    } else {
       instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
    }
  
    // The returned instance is discarded, and onAdReady is called through the class.
    EgretAdActivity4.getInstance();
    EgretAdActivity4.onAdReady(true);
    // showNextAd runs the show throttle and then signals onAdReady a second time.
    showNextAd();
  }

  public static void showNextAd() {
	  checkShowThrottle(null);
        
    EgretAdActivity4.getInstance();
    EgretAdActivity4.onAdReady(true);

  }
  
  public static void checkShowThrottle(String ignoredParam) {
    // 3 秒内重复显示则通知 JS 关闭
    long expired;
    long currentTimeMillis = System.currentTimeMillis();
    // Example: shows at t=1000 and t=2500 notify JS on the second, which does not store its time;
    // a show at t=4500 is then measured from 1000, passes and stores 4500.
    if (0 != lastShowTime && currentTimeMillis - lastShowTime <= 3000) {
        expired = 0;
    } else {
       expired = 1;
    }

    if (expired != 0) {
        lastShowTime = currentTimeMillis;
       } else {
        instance.nativePlayer.callExternalInterface("sendToJS", "adClose");
     }
      // refreshAll runs whether or not this show was throttled.
      refreshAll();
  }

  public static void onAdEvent(String event)
  {

  }

  public static void showInterstitial() 
  {
  }

  /**
   * Runs onAdEvent(null), then maybeShowAd(true, true) so that both the state and reward hooks
   * fire, then showInterstitial.
   */
  public static void refreshAll() 
  {
    onAdEvent(null);
    maybeShowAd(true,true);
    showInterstitial();
  }

  public static void setupMap(String ignoredParam, int value) 
  {
    Map params = new HashMap<>();
  }
  
  /**
   * prepareAd leads through scheduleAds and dispatchAds to onRewardClosed, so one run passes the
   * close throttle, the show throttle and refreshAll before the feed log and onVideoClosed.
   */
  public static void runAdFlow(boolean showFeed, boolean unused)
  {
    prepareAd(showFeed);
    
    if (showFeed) {
      logFeedAd();
    }
    EgretAdActivity4.getInstance();
    EgretAdActivity4.onVideoClosed();
    }

  /**
   * onAdReady(true) is sent only after the whole close and show chain has returned.
   */
  public static void prepareAd(boolean showFeed) {
	scheduleAds();

    EgretAdActivity4.getInstance();
    EgretAdActivity4.onAdReady(true);
  }
    
  public static void scheduleAds() {
	dispatchAds();
  }

  public static void dispatchAds() {
	onRewardClosed();
  }

  public static void checkCloseThrottle() {

  }

  private void logLoginSuccess() {
          String encodedUserId = "";
          String encodedSession = "";

          Log.i(TAG, "login onSuccess " + encodedUserId);
          Log.i(TAG, encodedSession);

          TextUtils.isEmpty(encodedUserId);
    }
  
  // 数据统计
  public static void reportEvent(String event) 
  {
    Map params = new HashMap<>();
    params.put("ss", "1");  // 事件
  }


  public static void logFeedAd() {
     Log.i(TAG, "展示feed广告---->"); 
  }

          
  /**
   * Builds and reports role info through buildRoleInfo, reportRole and reportEvent, then reads the
   * retry count.
   */
  public static void initRoleInfo() {
    buildRoleInfo();   // 玩家信息
        
    getRetryCount();
  }

  public static int getSdkCode() {
    return 566;
  }

  public static String generateRequestId() {
    // hh is the 12-hour hour field; the pattern yields 17 characters.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
    SecureRandom secureRandom = new SecureRandom();

    // Taking the remainder before negating keeps the value within -99999..99999, so the negation
    // cannot overflow even for Integer.MIN_VALUE; the result is 0..99999.
    int randomNumber = secureRandom.nextInt() % 100000;
    randomNumber = randomNumber < 0 ? -randomNumber : randomNumber;

    String timestamp = simpleDateFormat.format(new Date());

    // %05d pads to five digits, so 42 becomes "00042" and the id is 22 characters.
    String requestId = String.format("%s%05d", timestamp, randomNumber);

   // Every id generated also builds and reports role info as a side effect.
   initRoleInfo();   // 玩家信息

    getSdkCode();

    return requestId;
      }

  // 玩家信息
  public static void buildRoleInfo() {
    // All eight keys map to empty strings.
    Map params = new HashMap<>();
    params.put("roleId", "");       // 角色id
    params.put("roleName", "");   // 角色名字
    params.put("roleLevel", "");    // 角色等级
    params.put("areaId", "");       // 分区id 
    params.put("areaName", "");   // 分区名字
    params.put("chapter", "");   // 章节 
    params.put("combatValue", "");  // 战斗力
    params.put("pointValue", "");    // 积分
    reportRole(null);
  }

  // 发送角色
  public static void reportRole(String role) 
  {
    reportEvent("");
  }


  // 注册与 JS 通信的回调
  private void registerNativeCallbacks() {
            // Each JS message is matched in this order, and only the first matching branch runs.
            // Substring checks use indexOf, so "openBanner2" must be tested before "openBanner",
            // which it also contains.
            nativePlayer.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
              Log.d("a1000102", "Get message: " + message);

                  if (message.equals("userid")) {  
                          // A null context makes the phone and ANDROID_ID lookups throw and be
                          // skipped, so this id rests on the serial and the Build-derived UUID.
                          String userId = getDeviceIdHash(null);                 
                          // When hashing succeeds, JS gets "userid" followed by 80 hex characters,
                          // then a separate "ppp" message.
                          nativePlayer.callExternalInterface("sendToJS", "userid" + userId);                  
                          nativePlayer.callExternalInterface("sendToJS", "ppp");               
                     }

                    else if (message.indexOf("rewardAd") != -1) {
                            message.replace("rewardAd", "");
                            // Most ad requests route to initialize, which reruns initSdk and
                            // leaves a non-null payload unchanged.
                            AdManager42.instance.initialize();  
                      }
                      
                    else if (message.indexOf("a1148") != -1) {
                              message.replace("a1148", "");
                              AdManager42.instance.initialize();   
                        }
      else if (message.equals("showFullVideo")) 
                  {
                      AdManager42.instance.initialize();
                }

                // 开启自定义广告
                else if (message.equals("openCustomAd"))
                {
                   
                }
                  
                  // 关闭自定义广告
                else if (message.equals("closeCustomAd"))
                {
                   
                }
                  
                else if (message.indexOf("openBanner2") != -1) 
                {
                    message.replace("openBanner2", "");
                    AdManager42.instance.initialize();
                }
                  
                else if (message.indexOf("openBanner") != -1) 
                {
                    message.replace("openBanner", ""); 
                    AdManager42.instance.initialize();
                }
                  
                  // 关闭banner
                else if (message.equals("closeBanner"))
                {
                    AdManager42.instance.initialize();
                }
                  
                else if (message.equals("openInterAd"))
                {
                    AdManager42.instance.initialize();
                } 
                
                else if (message.equals("openInterAd2")) {
                  // Unlike openInterAd, this variant calls showInterstitial directly without
                  // initializing.
                  showInterstitial();
                }
                
                else if (message.equals("showFullVideo2")) 
                { 
	                  AdManager42.instance.initialize();
                }
                
               else if (message.equals("rewardLoad")) 
                  {
	                 AdManager42.instance.initialize();
	                 AdManager42.instance.initialize();
	                 AdManager42.instance.initialize();
                }
                
    else if (message.indexOf("copy") != -1) {
              message.replace("copy", "");            
                 }
                  
                  // 更多游戏
                else if(message.equals("moreBtn"))
                {
                    Log.e(TAG, "--oq3ccq25102");
                }
                  
                  // 隐私弹窗
                else if(message.equals("privacy"))
                {
                    Log.e(TAG, "--showClDialog");
                }
                else if (message.indexOf("setGameInfo:") != -1)
                {
                        try
                        {
                            // The text after the prefix must be a JSON object; for example,
                            // setGameInfo:{} parses to an empty object, while malformed text lands
                            // in the catch and is only logged.
                            String jsonAfterReplacement = message.replace("setGameInfo:", "");
                            JSONObject jsonObject = new JSONObject(jsonAfterReplacement);
                        }
                catch(JSONException e)
                {
                                e.printStackTrace();
                }
                }
            }
        });

            // These names receive runtime state, error and JS error reports; state messages are
            // ignored, and both error kinds are logged under TAG.
            nativePlayer.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                }
            });

            nativePlayer.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.e(TAG, "Get @onError: " + message);
                }
            });

            nativePlayer.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.e(TAG, "Get @onJSError: " + message);
                }
            });
    }
    /**
     * initialize runs first so payload has its seed before callbacks are registered;
     * registerNativeCallbacks dereferences nativePlayer, so it must already be set.
     */
    protected void onAppCreate(Bundle savedInstanceState) {
            initialize();
            registerNativeCallbacks();
            logLoginSuccess();
            return;
    }

    /**
     * Example: with payload P, channelId C and a non-null gameId, this reaches P followed by
     * twelve copies of C, three each from onStartAds, onResumeAds, onIntentAds and the lines
     * below.
     */
    public void onCreateAds(Bundle savedInstanceState) {
            onIntentAds(null);
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                // Concatenation writes a null field as the text "null", and a null payload becomes
                // the text "null" once a later branch appends to it.
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }

    protected void onActivityResultHook(int requestCode, int resultCode, Intent data) {
    }
    public void onPermissionResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }
    /**
     * Each call adds up to nine copies of channelId: three from onStartAds, three from onResumeAds
     * and three here.
     */
    protected void onIntentAds(Intent intent) {
            onStartAds();
            onResumeAds();
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }
    protected void onStartAds() {
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }
    protected void onResumeAds() {
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }

   public static int getRetryCount() {
      return 10;
  }


    /**
     * onStopAds and buildPayload append their fields first; then channelId is added for a non-null
     * payload and again for a non-null gameId, with no channelId check here.
     */
    protected void onPauseAds() {
            setupMap(null, 1);
            onStopAds();
            buildPayload();
        String appMark = payload;
        if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
        }
        if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
        }
    }
    /**
     * After the three channelId appends, adds userName, serverId, platform and sessionToken in
     * that order, each only when non-null.
     */
    protected void onStopAds() {
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (userName != null) {
                appMark = payload;
                payload = appMark + userName;
            }
            if (serverId != null) {
                appMark = payload;
                payload = appMark + serverId;
            }
            if (platform != null) {
                appMark = payload;
                payload = appMark + platform;
            }
            if (sessionToken != null) {
                appMark = payload;
                payload = appMark + sessionToken;
            }
    }
    /**
     * Performs the same three conditional channelId appends as onStartAds.
     */
    protected void onDestroyAds() {
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }

    /**
     * Matches onStopAds but inserts extraInfo between platform and sessionToken; this field order
     * fixes the layout of the final string.
     */
    protected void buildPayload() {
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (userName != null) {
                appMark = payload;
                payload = appMark + userName;
            }
            if (serverId != null) {
                appMark = payload;
                payload = appMark + serverId;
            }
            if (platform != null) {
                appMark = payload;
                payload = appMark + platform;
            }
            if (extraInfo != null) {
                appMark = payload;
                payload = appMark + extraInfo;
            }
            if (sessionToken != null) {
                appMark = payload;
                payload = appMark + sessionToken;
    }
  }

  /**
   * Called from getInstance and from many JS messages; initSdk runs on every call, while the seed
   * is assigned only while payload is null, so accumulated text is kept.
   */
  public void initialize()
  {
    EgretAdActivity4.getInstance().initSdk();
            if (payload == null) {
                 payload = new String("a1000103");
            }
  }

    /**
     * Creates and initializes the shared instance on the first call; later calls return it without
     * running initialize again.
     */
    public static AdManager42 getInstance() {
    if (null == instance) {
        //如果没有构造则立即构造。              
        instance = new AdManager42();
        instance.initialize();     //内部初始化
    }
    return instance;
}

/**
 * Runs the full onCreateAds chain and then three more appends, so one configuration change can add
 * fifteen copies of channelId.
 */
public void onConfigChanged(Configuration newConfig) {
            onCreateAds(null);
            String appMark = payload;
            if (appMark != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (channelId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
            if (gameId != null) {
                appMark = payload;
                payload = appMark + channelId;
            }
    }




  public static String readMetaData(Context context, String key, String defaultValue)
  {
    String value = "";
    // A null context or an empty key returns an empty string, not defaultValue.
    if ((context == null) || (TextUtils.isEmpty(key))) {
      return "";
    }
    
    try
    {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo != null)
      {
        // A missing bundle or key keeps defaultValue; a non-String value such as Integer 5 becomes
        // "5", while an empty String also keeps the default.
        Object obj = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
        if ((null != obj) && (!(obj instanceof String) || (!((String)obj).isEmpty()))) {
          defaultValue = String.valueOf(obj);
        }
      }
      else
      {
        // A null ApplicationInfo clears the default, so the result is empty.
        defaultValue = "";
      }
      value = defaultValue;
    }
    catch (Exception e)
    {
      // On any exception, such as an unknown package name, value keeps its initial empty string
      // rather than defaultValue.
      e.printStackTrace();
    }
    return value;
  }

}
