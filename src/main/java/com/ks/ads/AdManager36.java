package com.ks.ads;

public class AdManager36 {
    private static AdManager36 instance;

    public static AdManager36 getInstance() {
        if (instance == null) {
            instance = new AdManager36();
        }
        return instance;
    }

    public void init() {
    }

    public static void onAdReady() {
    }

    public static void onDebugChanged(boolean b) {
    }
}
