package com.ks.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

    @Before
    public void openGlEs2Device() {
        Launcher.setGlEsVersion(RuntimeEnvironment.getApplication(), 0x20000);
    }

    /** What the app has sent to the game on sendToJS, in order. */
    private static List<String> sentToGame() {
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativePlayer")) {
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
        assertEquals(Arrays.asList("adClose"), sentToGame());

        Launcher.sendToNative("{\"name\":\"userid\"}");
        List<String> sent = sentToGame();
        assertEquals(4, sent.size());
        assertTrue(sent.get(1), sent.get(1).matches("userid[0-9A-F]{40}\\*\\*"));
        assertEquals("pppcom.ks.hydpd", sent.get(2));
        assertEquals("moreBtn0", sent.get(3));
    }
}
