// Stand-in for the Egret runtime (an engine, not rebuilt here): the player that NativeBridge drives.
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }

    boolean initialize(Activity activity, String url, Map<String, Object> options);

    View getView();

    void setExternalInterface(String name, INativeInterface callback);

    void callExternalInterface(String name, String value);

    void pause();

    void resume();

    void exitGame();
}
