package com.ks.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

    @Before
    public void openGlEs2Device() {
        // 0x20000 is OpenGL ES 2.0, with the major version in the high 16 bits. With 0x10000 the
        // game does not start, as the last tests show.
        Launcher.setGlEsVersion(RuntimeEnvironment.getApplication(), 0x20000);
    }

    /** What the app has sent to the game on sendToJS, in order. */
    private static List<String> sentToGame() {
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativePlayer")) {
            // The prefix follows the NativePlayer stub's "to game " + name + ": " log, so only
            // sendToJS messages count.
            if (item.msg.startsWith("to game sendToJS: ")) {
                sent.add(item.msg.substring("to game sendToJS: ".length()));
            }
        }
        return sent;
    }

    @Test
    public void launchShowsTheGameAndAnswersUserid() throws Exception {
        MainGameActivity activity = (MainGameActivity) Launcher.launch().get();
        assertTrue(new File(activity.getFilesDir(), "runtime-dex.jar").exists());
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(NativePlayer.running().getView(), root.getChildAt(0));
        // Launch alone already sends one "adClose", so later lists start with it.
        assertEquals(Arrays.asList("adClose"), sentToGame());

        Launcher.sendToNative("{\"name\":\"userid\"}");
        List<String> sent = sentToGame();
        // The first message is the launch's "adClose" and the other three answer userid.
        assertEquals(4, sent.size());
        // The message is 40 upper-case hex digits between "userid" and a trailing "**".
        assertTrue(sent.get(1), sent.get(1).matches("userid[0-9A-F]{40}\\*\\*"));
        assertEquals("pppcom.ks.hydpd", sent.get(2));
        assertEquals("moreBtn0", sent.get(3));
    }

    /** How many log lines of the tag end with the text. */
    private static int logged(String tag, String end) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.endsWith(end)) {
                count++;
            }
        }
        return count;
    }

    /** The visibility that MainGameActivity last logged as "text" + true or false. */
    private static Boolean visibility(String text) {
        Boolean last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainGameActivity")) {
            // equals rather than startsWith keeps "…：" from also matching the "…：22true" lines.
            if (item.msg.equals(text + "true") || item.msg.equals(text + "false")) {
                last = item.msg.endsWith("true");
            }
        }
        return last;
    }

    private static List<String> sentAfter(String message) {
        int before = sentToGame().size();
        Launcher.sendToNative(message);
        List<String> sent = sentToGame();
        // Keeps only what this message caused, because the log holds every message since launch.
        return sent.subList(before, sent.size());
    }

    @Test
    public void rewardVideoIsShownWhenReadyAndNotAgainWithinThreeSeconds() throws Exception {
        Launcher.launch();
        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"rewardAd\",\"sceneID\":\"3\"}"));
        // The first request finds no video ready, so it only loads and closes.
        assertEquals(1, logged("ECAd", "REWARDVIDEO loadAd 100000942"));

        // This waits past the three seconds between reward videos on the real clock, so the test
        // takes over three seconds.
        Thread.sleep(3100);
        assertEquals(Arrays.asList("rewardSuccess", "adClose"), sentAfter("{\"name\":\"rewardAd\",\"sceneID\":\"3\"}"));
        assertEquals(1, logged("ECAd", "REWARDVIDEO showAd 100000942 scene 3"));
        // Showing a video loads the next one, which makes two loads in all.
        assertEquals(2, logged("ECAd", "REWARDVIDEO loadAd 100000942"));

        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"rewardAd\",\"sceneID\":\"3\"}"));
        // A second request within three seconds is closed without being shown.
        assertEquals(1, logged("ECAd", "REWARDVIDEO showAd 100000942 scene 3"));
    }

    @Test
    public void rewardLoadReadiesTheVideosThatFullVideoShowsOnceInThreeSeconds() throws Exception {
        Launcher.launch();
        assertTrue(sentAfter("{\"name\":\"rewardLoad\"}").isEmpty());
        assertEquals(1, logged("ECAd", "REWARDVIDEO loadAd 100000942"));
        // rewardLoad loads the full-video slot twice.
        assertEquals(2, logged("ECAd", "FULLVIDEO loadAd 100000937"));

        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"showFullVideo\"}"));
        assertEquals(1, logged("ECAd", "FULLVIDEO showAd 100000937"));
        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"showFullVideo2\"}"));
        // showFullVideo2 within three seconds of showFullVideo shows nothing more.
        assertEquals(1, logged("ECAd", "FULLVIDEO showAd 100000937"));

        Launcher.sendToNative("{\"name\":\"entryAdScenario\",\"id\":\"9\"}");
        assertEquals(1, logged("ECAd", "REWARDVIDEO entryAdScenario 9"));
    }

    @Test
    public void openBannerShowsOneFeedAndCloseBannerHidesAll() throws Exception {
        Launcher.launch();
        Launcher.sendToNative("{\"name\":\"openBanner\",\"native\":1,\"ischange\":1}");
        assertEquals(1, logged("ECAd", "FEED showAd 100000938"));
        assertEquals(true, visibility("设置feed广告Visibility："));
        // The "：22" feed is a separate one that native 1 hides.
        assertEquals(false, visibility("设置feed广告Visibility：22"));

        Launcher.sendToNative("{\"name\":\"openBanner\",\"native\":0,\"ischange\":0}");
        // With native 0 only the "：22" feed is shown, and slot 1000001059 is never logged.
        assertEquals(0, logged("ECAd", "FEED showAd 1000001059"));
        assertEquals(false, visibility("设置feed广告Visibility："));
        assertEquals(true, visibility("设置feed广告Visibility：22"));

        Launcher.sendToNative("{\"name\":\"closeBanner\"}");
        assertEquals(false, visibility("设置banner广告Visibility："));
        assertEquals(false, visibility("设置feed广告Visibility："));
        assertEquals(false, visibility("设置feed广告Visibility：22"));
    }

    @Test
    public void interstitialsCloseBackToTheGame() throws Exception {
        Launcher.launch();
        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"openInterAd\"}"));
        assertEquals(Arrays.asList("adClose"), sentAfter("{\"name\":\"openInterAd2\"}"));
        assertEquals(2, logged("MainGameActivity", "interstitial onAdShow"));
    }

    @Test
    public void messagesHandedToTheDeviceAndTheSdk() throws Exception {
        MainGameActivity activity = (MainGameActivity) Launcher.launch().get();
        Launcher.sendToNative("{\"name\":\"kpAd\",\"kpAdShow\":0,\"kpAdInterval\":30}");
        // kpAdShow and kpAdInterval are static, so their values outlive this activity.
        assertEquals(0, MainGameActivity.kpAdShow);
        assertEquals(30, MainGameActivity.kpAdInterval);

        Launcher.sendToNative("{\"name\":\"copy\",\"info\":\"code-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Launcher.sendToNative("{\"name\":\"moreBtn\"}");
        assertEquals(1, logged("ECUnionSDK", "jumpSpecialArea"));
        Launcher.sendToNative("{\"name\":\"privacy\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The name ends in a colon, and info is a JSON string that reaches the SDK as an object.
        Launcher.sendToNative("{\"name\":\"setGameInfo:\",\"info\":\"{\\\"level\\\":3}\"}");
        assertEquals(1, logged("ECUnionSDK", "setGameInfo {\"level\":3}"));
    }

    @Test
    public void messagesThatAreNotJsonLackANameOrAFieldArePassedOver() throws Exception {
        Launcher.launch();
        assertTrue(sentAfter("not json").isEmpty());
        assertTrue(sentAfter("{\"info\":\"x\"}").isEmpty());
        // openBanner without ischange is dropped, so no feed is shown.
        assertTrue(sentAfter("{\"name\":\"openBanner\",\"native\":1}").isEmpty());
        assertEquals(0, logged("ECAd", "FEED showAd 100000938"));
        // A kpAd without kpAdInterval still sets kpAdShow.
        Launcher.sendToNative("{\"name\":\"kpAd\",\"kpAdShow\":5}");
        assertEquals(5, MainGameActivity.kpAdShow);
    }

    @Test
    public void activityEventsReachTheSdkEachAdAndTheRuntime() throws Exception {
        ActivityController<? extends Activity> controller = Launcher.launch();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        // PORTRAIT is 1 and LANDSCAPE is 2, so 2 + 1 - 1 = 2 and 2 + 1 - 2 = 1 flip the
        // orientation.
        config.orientation = Configuration.ORIENTATION_LANDSCAPE + Configuration.ORIENTATION_PORTRAIT - config.orientation;
        controller.configurationChange(config);
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        controller.get().onRequestPermissionsResult(2, new String[0], new int[0]);
        controller.pause().stop().destroy();

        for (String event : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(event, logged("ECUnionSDK", event) > 0);
            // The leading space matches "<TYPE> onStart" as each ad logs it. onResume and onPause
            // come twice, so the count is at least nine.
            assertTrue(event, logged("ECAd", " " + event) >= 9);
        }
        // Events delivered once each give exactly nine, one per ad object.
        assertEquals(9, logged("ECAd", " onSaveInstanceState"));
        assertEquals(9, logged("ECAd", " onConfigurationChanged"));
        assertEquals(9, logged("ECAd", " onNewIntent"));
        assertEquals(1, logged("ECUnionSDK", "onActivityResult 1 -1"));
        assertEquals(1, logged("ECUnionSDK", "onRequestPermissionsResult 2 [] []"));
        // The runtime resumes at launch and again on restart, and pauses twice.
        assertEquals(2, logged("NativePlayer", "resume"));
        assertEquals(2, logged("NativePlayer", "pause"));
        assertEquals(Arrays.asList("adClose", "adClose"), sentToGame());
    }

    @Test
    public void backKeyAsksTheSdkAndCancelKeepsTheGame() throws Exception {
        MainGameActivity activity = (MainGameActivity) Launcher.launch().get();
        // true means the back key was consumed and the SDK's quit dialog was shown.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, logged("ECUnionSDK", "quit"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceWithoutOpenGlEs2GetsAToastAndNoGame() throws Exception {
        Launcher.setGlEsVersion(RuntimeEnvironment.getApplication(), 0x10000);
        ActivityController<? extends Activity> controller = Launcher.launch();
        MainGameActivity activity = (MainGameActivity) controller.get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // Without OpenGL ES 2.0 no root layout is built and the runtime is never loaded.
        assertNull(activity.player.getRootFrameLayout());
        assertEquals(0, logged("NativeBridge", "runtime extracted and loaded: org.egret.runtime.launcherInterface.NativePlayer"));
        controller.pause().stop().destroy();
    }

    @Test
    public void getMetaDataReadsTheManifestOrGivesTheDefault() throws Exception {
        MainGameActivity activity = (MainGameActivity) Launcher.launch().get();
        assertEquals("d", MainGameActivity.getMetaData(activity, "EC_CHANNEL", "d"));
        Bundle metaData = new Bundle();
        metaData.putString("EC_CHANNEL", "ch7");
        metaData.putString("EMPTY", "");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("ch7", MainGameActivity.getMetaData(activity, "EC_CHANNEL", "d"));
        // An empty value gives the default, like a missing key.
        assertEquals("d", MainGameActivity.getMetaData(activity, "EMPTY", "d"));
        assertEquals("d", MainGameActivity.getMetaData(activity, "MISSING", "d"));
        // A null context or an empty key gives "", not the default.
        assertEquals("", MainGameActivity.getMetaData(null, "EC_CHANNEL", "d"));
        assertEquals("", MainGameActivity.getMetaData(activity, "", "d"));
    }
}
