package com.ks.ads;

public class AdSdkHelper3 {

    public static RewardAdManager getAdManager() {
        return RewardAdManager.getInstance();
    }
}
