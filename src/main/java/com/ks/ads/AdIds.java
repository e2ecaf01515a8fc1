package com.ks.ads;

public class AdIds {

    // ========== 广告位 ID ==========
    public static final String splashAdId = "SPLASH_AD_ID";
    public static final String feedAdId = "FEED_AD_ID";
    public static final String videoAdId = "VIDEO_AD_ID";
    public static final String bannerAdId = "BANNER_AD_ID";
    public static final String interstitialAdId = "INTERSTITIAL_AD_ID";
    public static final String nativeAdId = "NATIVE_AD_ID";
    public static final String customAdId = "CUSTOM_AD_ID";

    public static final String emptyAdId = "";
    public static final String bannerAd2Id = "BANNER_AD_ID";
    public static final String nativeAd2Id = "NATIVE_AD_ID";
}
