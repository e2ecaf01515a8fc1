package com.ks.ads;

public class GameAdSdk3 {
    private static GameAdSdk3 instance;

    public static GameAdSdk3 getInstance() {
        if (instance == null) {
            instance = new GameAdSdk3();
        }
        return instance;
    }

    public void init() {
    }

    public static void setAdEnabled(boolean enabled) {
    }

    public static void onInterstitialClosed() {
    }
}
