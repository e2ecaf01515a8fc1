// Stand-in for the ECUnion ad SDK (an outside ad service, not rebuilt here). Loading an ad makes it ready;
// showing one loads it first if need be, then shows it. Interstitials, full-screen and reward videos play to
// their end at once (a reward video rewards) and are dismissed; banners and feeds stay up. An empty slot id fails.
package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

public class ECAd {
    private static final String TAG = "ECAd";
    private final IECAdListener listener;
    private final ECAdType type;
    private boolean ready;

    public ECAd(Activity activity, IECAdListener listener, ECAdType type) {
        this.listener = listener;
        this.type = type;
        Log.i(TAG, type + " created");
    }

    public void loadAd(String slotId) {
        Log.i(TAG, type + " loadAd " + slotId);
        if (TextUtils.isEmpty(slotId)) {
            listener.onAdFailed(new ECAdError(type + ": empty slot id"));
            return;
        }
        ready = true;
        listener.onAdReady();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String slotId) {
        showAd(slotId, null);
    }

    public void showAd(String slotId, String sceneId) {
        Log.i(TAG, type + " showAd " + slotId + (sceneId == null ? "" : " scene " + sceneId));
        if (!ready) {
            loadAd(slotId);
            if (!ready) {
                return;
            }
        }
        listener.onAdShow();
        if (type == ECAdType.INTERSTITIAL || type == ECAdType.FULLVIDEO || type == ECAdType.REWARDVIDEO) {
            if (type == ECAdType.REWARDVIDEO) {
                listener.onAdReward();
            }
            ready = false;
            listener.onAdDismissed();
        }
    }

    public void setVisibility(boolean visible) {
        Log.i(TAG, type + (visible ? " shown" : " hidden"));
    }

    public void entryAdScenario(String sceneId) {
        Log.i(TAG, type + " entryAdScenario " + sceneId);
    }

    public void onStart() {
        Log.i(TAG, type + " onStart");
    }

    public void onResume() {
        Log.i(TAG, type + " onResume");
    }

    public void onPause() {
        Log.i(TAG, type + " onPause");
    }

    public void onStop() {
        Log.i(TAG, type + " onStop");
    }

    public void onDestroy() {
        Log.i(TAG, type + " onDestroy");
    }

    public void onRestart() {
        Log.i(TAG, type + " onRestart");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, type + " onNewIntent");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, type + " onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration configuration) {
        Log.i(TAG, type + " onConfigurationChanged");
    }
}
