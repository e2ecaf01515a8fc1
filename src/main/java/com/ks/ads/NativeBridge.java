package com.ks.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

// The game runtime: extracts and loads the Egret runtime, creates its player and shows the player's view
public class NativeBridge {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    private final Activity activity;
    private INativePlayer nativePlayer;
    private FrameLayout rootLayout;

    public NativeBridge(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (!RuntimeDexExtractor.extractRuntimeDex(activity)) {
            return false;
        }
        Class<?> playerClass = NativeDexLoader.getNativePlayerClass(activity);
        if (playerClass == null) {
            return false;
        }
        Log.i("NativeBridge", "runtime extracted and loaded: " + playerClass.getName());
        try {
            nativePlayer = (INativePlayer) playerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        options.put("showFPS", config.showFPS);
        options.put("fpsLogTime", config.fpsLogTime);
        options.put("disableNativeRender", config.disableNativeRender);
        options.put("clearCache", config.clearCache);
        options.put("loadingTimeout", config.loadingTimeout);
        options.put("immersiveMode", config.immersiveMode);
        options.put("useCutout", config.useCutout);
        if (!nativePlayer.initialize(activity, url, options)) {
            nativePlayer = null;
            return false;
        }
        rootLayout = new FrameLayout(activity);
        rootLayout.addView(nativePlayer.getView());
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    // Without a runtime (no OpenGL ES 2.0, or it failed to start) there is no game to talk to
    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        if (nativePlayer != null) {
            nativePlayer.setExternalInterface(name, callback);
        }
    }

    public void callExternalInterface(String name, String value) {
        if (nativePlayer != null) {
            nativePlayer.callExternalInterface(name, value);
        }
    }

    public void pause() {
        if (nativePlayer != null) {
            nativePlayer.pause();
        }
    }

    public void resume() {
        if (nativePlayer != null) {
            nativePlayer.resume();
        }
    }

    public void exitGame() {
        if (nativePlayer != null) {
            nativePlayer.exitGame();
        }
    }
}
