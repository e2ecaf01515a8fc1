package com.ks.ads;

public class AdManager57 {
    private static AdManager57 instance;

    public static AdManager57 getInstance() {
        if (instance == null) {
            instance = new AdManager57();
        }
        return instance;
    }

    public void initPlayer() {
    }

    public static void onFeedReady() {
    }

    public static void onAdEvent(boolean isBanner) {
    }
}
