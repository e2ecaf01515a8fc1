// Stand-in for the ECUnion ad SDK (an outside ad service): the kinds of ad that MainGameActivity creates.
package com.ec.union.ad.sdk.api;

public enum ECAdType {
    BANNER, INTERSTITIAL, REWARDVIDEO, FULLVIDEO, FEED, INFEED
}
