// Stand-in for the ECUnion ad SDK (an outside ad service): what an ad reports to the app.
package com.ec.union.ad.sdk.platform;

public interface IECAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(ECAdError error);

    void onAdReady();

    void onAdReward();

    void onAdShow();
}
