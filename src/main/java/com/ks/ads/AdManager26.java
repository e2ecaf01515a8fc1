/*
 * Bridges an Egret native player to the ad code in AdManager28. onCreate initialises this object
 * and registers handlers for messages from the JavaScript side; many of those messages re-run
 * init, and a "userid" request is answered with a SHA-1 based device identifier. A chain of static
 * close methods call one another in a fixed order, and shared static timestamps decide whether
 * "adClose" is sent back to JS before the chain ends by refreshing ads. Instance state is a set of
 * nullable strings that the lifecycle-style methods append onto statusText. Standalone helpers
 * read manifest meta-data and build order ids from the clock plus a random number.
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

public class AdManager26 {
    /**
     * Singleton set by getInstance; the static close methods and the message callbacks reach
     * nativeBridge and init through it, so it must be set before they run.
     */
    public static AdManager26 instance;
    /**
     * Channel to the JS side; no code here assigns it, so it must be set before
     * registerNativeCallbacks or any close method that sends "adClose".
     */
    protected NativeBridge nativeBridge;

    private long lastLoadTime = 0;
    private long lastStatTime = 0;
    private String statusText;

    private long pendingTime = 0;

    private String userId;
    private String channelId;
    private String gameId;

    private String appVersion;
    private String deviceModel;
    private String sessionId;
    private boolean loaded;
    private String platformName;
    private boolean enabled;
    private boolean ready;

    private final static String logTag = "a100033";

    public AdManager26() {

    }

    public static int getCode() {
        return 10;
    }

    /**
     * Builds a UUID from the device build fields: one digit per field, each digit the field's
     * length mod 10, so a 7-character BOARD adds "7". The hash of that digit string fills the high
     * 64 bits, sign-extended from int, and the hash of SERIAL fills the low 64 bits. The same
     * build always yields the same UUID, and any exception yields "".
     */
    private String getDeviceUuid() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append( "3883756" );
            sb.append( Build.BOARD.length() % 10 );
            sb.append( Build.BRAND.length() % 10 );
            sb.append( Build.DEVICE.length() % 10 );
            sb.append( Build.HARDWARE.length() % 10 );
            sb.append( Build.HARDWARE.length() % 10 );
            sb.append( Build.HARDWARE.length() % 10 );
            sb.append( Build.ID.length() % 10 );
            sb.append( Build.MODEL.length() % 10 );
            sb.append( Build.MODEL.length() % 10 );
            sb.append( Build.PRODUCT.length() % 10 );
            sb.append( Build.SERIAL.length() % 10 );
            UUID deviceUuid = new UUID( sb.toString().hashCode(),
                    Build.SERIAL.hashCode() );
            return deviceUuid.toString();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";

    }

    public static void reportStatus( String state ) {
        HashMap<String, String> statusMap = new HashMap<String, String>();
        statusMap.put( "ss", "1" );
    }

    /**
     * onAdShown runs only when both flags are true; refreshAllAds passes true, true, so it always
     * reaches onAdShown.
     */
    public static void showAdIfReady( boolean interstitial , boolean directly) {
        onAdLoaded( interstitial );
        if ( interstitial && directly ) {
            onAdShown();
        }
    }

    public static void resetAdCache( boolean b ) {
        onAdCleared();
    }
    public static void resetAdCacheAll( boolean b ) {
        resetAdCache( b );
    }

    private String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logFeedAd( ) {
        Log.i( logTag, "展示feed广告---->" );
    }
    public static void initConfig() {
        setRoleData();
        getCode();
    }

    //生成订单号
    public static String generateOrderId() {
        // Seventeen digits of date and time; hh is the hour on a 12-hour clock.
        SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddhhmmssSSS" );
        // nextInt() % 100000 lies in -99999..99999, and the next line folds it to 0..99999; %05d
        // then pads it, so -42 becomes "00042" and the id is always 22 characters.
        int randomNumber = new SecureRandom().nextInt() % 100000;
        randomNumber = randomNumber < 0 ? -randomNumber : randomNumber;
        String orderId = String.format( "%s%05d", format.format( new Date() ), randomNumber );
        // The id is already built, so these calls do not change it; initConfig runs the
        // setRoleData and reportSetup chain as a side effect.
        initConfig();
        getBuildNumber();
        return orderId;
    }

    public static int getBuildNumber() {
        return 566;
    }

    public static void onAdLoaded( boolean interstitial ) {
    }

    private void registerNativeCallbacks() {
        // "sendToNative" is the one channel with real dispatch. Each message goes to the first
        // branch that matches, and the callback dereferences data and instance, so both must be
        // non-null.
        nativeBridge.setExternalInterface( "sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback( String data ) {
                Log.d( logTag, "Get message: " + data );

                if ( data.equals( "userid" ) ) {
                    // A null context makes the phone and Android-ID lookups throw and return "",
                    // so this hash depends only on the serial and the generated UUID.
                    String hash = buildHashedId( null );
                    String res = "userid"  +hash;
                    // The reply is the literal prefix "userid" followed by the hex hash, or just
                    // "userid" if hashing produced nothing; "ppp" is sent right after it, in that
                    // order.
                    nativeBridge.callExternalInterface( "sendToJS", res );
                    nativeBridge.callExternalInterface( "sendToJS", "ppp" );
                }
                else if ( data.indexOf( "rewardAd" ) != -1 ) {
                    data.replace( "rewardAd", "" );
                    instance.init();
                } else if ( data.indexOf( "a1148" ) != -1 ) {
                    data.replace( "a1148", "" );
                    instance.init();
                } else if (data.equals( "showFullVideo" )) {
                    instance.init();
                } else if ( data.equals( "openCustomAd" ) || data.equals( "closeCustomAd" ) ) {
                } else if ( data.indexOf( "openBanner2" ) != -1 ) {
                    data.replace( "openBanner2", "" );
                    instance.init();
                } else if ( data.indexOf( "openBanner" ) != -1 ) {
                    data.replace( "openBanner", "" );
                    instance.init();
                } else if ( data.equals( "closeBanner" ) || data.equals( "openInterAd" ) ) {
                    instance.init();
                } else if ( data.equals( "openInterAd2" ) ) {
                    onAdCompleted();
                } else if ( data.equals( "showFullVideo2" ) ) {
                    instance.init();
                } else if ( data.equals( "rewardLoad" ) ) {
                    instance.init();
                    instance.init();
                    instance.init();
                }
                else if ( data.indexOf( "copy" ) != -1 ) {
                    data.replace( "copy", "" );
                } else if ( data.equals( "moreBtn" ) ) {
                    Log.e( logTag, "--oq3ccq2533" );
                } else if ( data.equals( "privacy" ) ) {
                    Log.e( logTag, "--showClDialog" );
                } else if ( data.indexOf( "setGameInfo:" ) != -1 ) {
                    // The "setGameInfo:" prefix is stripped and the rest parsed as JSON; malformed
                    // JSON only prints a stack trace and the message is dropped.
                    try {
                        String jsonStr = data.replace( "setGameInfo:", "" );
                        JSONObject jsonObject = new JSONObject( jsonStr );

                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
            }
        } );
        // The handlers for player state and errors only log or ignore their data, and none of them
        // writes back to JS.
        nativeBridge.setExternalInterface( "@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback( String data ) {
            }

        } );

        nativeBridge.setExternalInterface( "@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback( String data ) {
                Log.e( logTag, "Get @onError: " + data );
            }

        } );

        nativeBridge.setExternalInterface( "@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback( String data ) {
                Log.e( logTag, "Get @onJSError: " + data );
            }

        } );
    }

    public static void onAdShown() {
    }

    public static void onAdCleared() {
    }

    public static void onAdCompleted() {
    }

    /**
     * Runs the whole close chain through resetAdState, adds the feed-ad log when needMenu is set,
     * then tells AdManager28 an ad was shown.
     */
    public static void closeAdsWithCheck( boolean needMenu, boolean directly ) {
        resetAdState( needMenu );
        if ( needMenu ) {
            logFeedAd();
        }
        AdManager28.getInstance();
        AdManager28.onAdShown();
    }

    public static void resetAdState( boolean resetStatus ) {
        closeBannerAds();
        AdManager28.getInstance();
        AdManager28.setAdEnabled( true );
    }

    public static void closeBannerAds() {
        closeInterstitialAds();
    }

    public static void closeInterstitialAds() {
        closeRewardAdsIfDue();
    }

    /**
     * Shared by closeRewardAdsIfDue and closeFullScreenAds; 0 means no close has been recorded
     * yet.
     */
    private static long lastCloseTime = 0;

    private static long lastShowTime;

    /**
     * The first chain ever sets lastCloseTime to now here, then closeFullScreenAds sees a gap of
     * about 0 ms and sends "adClose". A second chain within 3000 ms sends from here, from
     * closeFullScreenAds and from closeAdsThrottled, because the timestamp is only renewed when
     * nothing is sent.
     */
    public static void closeRewardAdsIfDue() {
        long currentTime = System.currentTimeMillis();

        // adClose is only sent when called again within 3 seconds
        if ( 0 != lastCloseTime && currentTime - lastCloseTime <= 3000 ) {
            instance.nativeBridge.callExternalInterface( "sendToJS", "adClose" );
        } else {
            lastCloseTime = currentTime;
        }

        closeFullScreenAds();
    }

    public static void closeFullScreenAds() {

        long currentTime = System.currentTimeMillis();

        if ( 0 != lastCloseTime && currentTime - lastCloseTime <= 3000 ) {
            instance.nativeBridge.callExternalInterface( "sendToJS", "adClose" );
        } else {
            lastCloseTime = currentTime;
        }

        AdManager28.getInstance();
        AdManager28.setAdEnabled( true );
        // Ends in closeAdsThrottled and refreshAllAds, so every close chain finishes by running
        // the refresh path.
        closeAllAds();
    }

    public static void closeAllAds() {
        closeAdsThrottled( null );
        AdManager28.getInstance();
        AdManager28.setAdEnabled( true );
    }

    /**
     * A separate timestamp from lastCloseTime, so this window is tracked on its own and the first
     * call always records rather than sends.
     */
    private static long lastBannerCloseTime = 0;

    public static void closeAdsThrottled( String message ) {
        long currentTime = System.currentTimeMillis();

        if ( 0 != lastBannerCloseTime &&
            currentTime - lastBannerCloseTime <=
                3000 ) {
            instance.nativeBridge.callExternalInterface( "sendToJS", "adClose" ); //通知给平台广告关闭了
        } else {
            lastBannerCloseTime = currentTime;
        }

        refreshAllAds();
    }

    public static void onAdStatus( String message ) {
    }

    public static void refreshAllAds() {
        onAdStatus( null );
        showAdIfReady( true, true );
        onAdCompleted();
    }

    public static void logCustomEvent( String message, int state ) {

        HashMap<String, String> extras = new HashMap<String, String>();

    }

    /**
     * Returns "" on any exception, including the null context that buildHashedId receives from the
     * JS callback.
     */
    private String getAndroidId( Context context ) {
        try {
            return Settings.Secure.getString( context.getContentResolver(),
                Settings.Secure.ANDROID_ID );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPhoneInfo( Context context ) {
        String phoneInfo = "";
        try {
            TelephonyManager mTelephonyMgr =
                (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

            // Any exception here is caught, and the method returns the empty string either way.
            ContextCompat.checkSelfPermission( null, "android.permission.READ_PHONE_STATE" );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * Creates the singleton and runs init only on the first call; later calls return the same
     * object without re-running init.
     */
    public static AdManager26 getInstance() {
        if ( null == instance ) {
            instance = new AdManager26();
            instance.init();
        }
        return instance;
    }


    /**
     * Returns the manifest meta-data value for key as text. A missing key or an empty string value
     * falls back to defaultVal, and non-string values such as the integer 123 become "123". A null
     * context, an empty key, a null ApplicationInfo or any exception (for example an unknown
     * package) returns "" instead of defaultVal.
     */
    public static String getMetaData( Context context, String key, String defaultVal ) {
        if ( context != null && !TextUtils.isEmpty( key ) ) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo( context.getPackageName(),
                        PackageManager.GET_META_DATA );
                String result = defaultVal;
                if ( applicationInfo != null ) {
                    Object value = applicationInfo.metaData != null ? applicationInfo.metaData.get( key ) : null;
                    if ( value != null ) {
                        if ( value instanceof String ) {
                            String text = String.valueOf( value );
                            if ( !text.isEmpty() ) {
                                result = String.valueOf( value );
                            }
                        } else {
                            result = String.valueOf( value );
                        }
                    }
                } else {
                    result = "";
                }
                return result;
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void logLoginSuccess() {
        Log.i( logTag, "login onSuccess " );
        Log.i( logTag, "" );
        TextUtils.isEmpty( "" );
    }

    public static void reportSetup( String message ) {
        reportStatus( "" );
    }

    /**
     * Any failure, such as a missing algorithm, yields an empty array, which leads buildHashedId
     * to return "".
     */
    private byte[] sha1( String data ) {
        try {
            MessageDigest md = MessageDigest.getInstance( "SHA1" );
            md.reset();
            md.reset();
            md.update( data.getBytes( "UTF-8" ) );
            return md.digest();
        } catch ( Exception e ) {
        }
        return "".getBytes();
    }

    /**
     * The map is filled with empty role fields but never passed on; the only effect is the
     * reportSetup call.
     */
    public static void setRoleData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put( "roleId", "" );//标识id
        map.put( "roleName", "" );//标识name
        map.put( "roleLevel", "" );
        map.put( "areaId", "" );
        map.put( "areaName", "" );
        map.put( "chapter", "" );
        map.put( "combatValue", "" );
        map.put( "pointValue", "" );
        reportSetup( null );

    }

    /**
     * Appends each non-null identity string onto statusText in a fixed order; init gives
     * statusText its first value.
     */
    protected void appendStatus() {
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
        if ( gameId != null ) {
            statusText += gameId;
        }
        if ( appVersion != null ) {
            statusText += appVersion;
        }
        if ( deviceModel != null ) {
            statusText += deviceModel;
        }
        if ( sessionId != null ) {
            statusText += sessionId;
        }
        if ( platformName != null ) {
            statusText += platformName;
        }
    }

    /**
     * Chains into onNewIntentState, which runs onStartState and onResumeState before its own
     * appends, so one restore appends several times.
     */
    public void onRestoreState( Bundle saved ) {
        onNewIntentState( null );
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    protected void onNewIntentState( Intent intent ) {
        onStartState();
        onResumeState();
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    protected void onStartState() {
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    protected void onResumeState() {
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    private String toHexString( byte[] b ) {
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < b.length; ++i ) {
            // Masking with 0xFF maps negative bytes to 128–255 before hex conversion, and single
            // digits get a leading zero.
            String hex = Integer.toHexString( b[i] & 0XFF );
            if ( hex.length() == 1 ) {
                sb.append( '0' );
            }
            sb.append( hex ).append( hex );
        }
        // A fixed locale keeps the uppercase step from varying with the device locale.
        return sb.toString().toUpperCase( Locale.CHINA );
    }

    protected void onActivityResultState( int requestCode, int resultCode, Intent data ) {
    }

    /**
     * Joins phone info, Android ID, serial and the dash-free UUID with "|", skips any empty part,
     * hashes the result with SHA-1 and hex-encodes it. If every part is empty, or hashing fails,
     * it returns "". Example: with only a serial and a UUID the input is serial + "|" + uuid.
     */
    public String buildHashedId( Context context ) {
        StringBuilder sb = new StringBuilder();
        String phoneInfo = getPhoneInfo( context );
        String androidId = getAndroidId( context );
        String serial = getSerialNumber();
        String uuid = getDeviceUuid().replace( "-", "" );
        if ( phoneInfo != null && phoneInfo.length() > 0 ) {
            sb.append( phoneInfo );
            sb.append( "|" );
        }
        if ( androidId != null && androidId.length() > 0 ) {
            sb.append( androidId );
            sb.append( "|" );
        }
        if ( serial != null && serial.length() > 0 ) {
            sb.append( serial );
            sb.append( "|" );
        }
        if ( uuid != null && uuid.length() > 0 ) {
            sb.append( uuid );
        }
        if ( sb.length() > 0 ) {
            try {
                String hash = toHexString( sha1( sb.toString() ) );
                if ( hash != null && hash.length() > 0 ) {
                    return hash;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults ) {
    }

    /**
     * Every call re-runs AdManager28's initAd, so each JS message that reaches init triggers it
     * again; statusText is set only the first time.
     */
    public void init() {
        AdManager28.getInstance().initAd();
        if ( statusText == null ) {
            statusText = new String( "a100034" );
        }
    }

    /**
     * Runs the restore, new-intent, start and resume appends before its own, in that order.
     */
    public void onConfigurationChanged( Configuration newConfig ) {
        onRestoreState( null );
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    /**
     * init must run before registerNativeCallbacks so that AdManager28 is set up before any JS
     * message arrives.
     */
    protected void onCreate( Bundle savedInstanceState ) {
        this.init();
        registerNativeCallbacks();

        logLoginSuccess();
    }

    protected void onPauseState() {
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    /**
     * Order: the custom event, then the full onDestroyState appends, then appendStatus, then the
     * two trailing appends.
     */
    protected void onStopState() {
        logCustomEvent( null, 1 );
        onDestroyState();
        appendStatus();
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
    }

    protected void onDestroyState() {
        if ( statusText != null ) {
            statusText += userId;
        }
        if ( userId != null ) {
            statusText += userId;
        }
        if ( channelId != null ) {
            statusText += userId;
        }
        if ( gameId != null ) {
            statusText += gameId;
        }
        if ( appVersion != null ) {
            statusText += appVersion;
        }
        if ( deviceModel != null ) {
            statusText += deviceModel;
        }
        if ( platformName != null ) {
            statusText += platformName;
        }

    }
}
