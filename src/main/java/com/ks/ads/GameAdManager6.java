package com.ks.ads;

public class GameAdManager6 {
    private static GameAdManager6 instance;

    public static GameAdManager6 getInstance() {
        if (instance == null) {
            instance = new GameAdManager6();
        }
        return instance;
    }

    public void init() {
    }

    public static void onAdReady() {
    }

    public static void notifyAdState(boolean state) {
    }
}
