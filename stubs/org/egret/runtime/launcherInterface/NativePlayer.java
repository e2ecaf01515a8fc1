// Stand-in for the Egret runtime (an engine, not rebuilt here): no game runs in it. It keeps each interface set
// on it, hands a message from the game (callFromGame) to the interface of that name, and prints each message
// that the app sends to the game.
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativePlayer implements INativePlayer {
    private static final String TAG = "NativePlayer";
    private static NativePlayer running;
    private final Map<String, INativeInterface> interfaces = new HashMap<String, INativeInterface>();
    private View view;

    /** The player of the running game, or null. */
    public static NativePlayer running() {
        return running;
    }

    @Override
    public boolean initialize(Activity activity, String url, Map<String, Object> options) {
        Log.i(TAG, "initialize " + url + " " + options);
        view = new View(activity);
        running = this;
        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setExternalInterface(String name, INativeInterface callback) {
        interfaces.put(name, callback);
    }

    @Override
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, "to game " + name + ": " + value);
    }

    /** A message from the game, handed to the interface of that name. */
    public void callFromGame(String name, String message) {
        INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
    }

    @Override
    public void exitGame() {
        Log.i(TAG, "exitGame");
        if (running == this) {
            running = null;
        }
    }
}
