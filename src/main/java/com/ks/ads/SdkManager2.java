package com.ks.ads;

public class SdkManager2 {
    private static SdkManager2 instance;

    public static SdkManager2 getInstance() {
        if (instance == null) {
            instance = new SdkManager2();
        }
        return instance;
    }

    public void init() {
    }

    public static void notifyReady() {
    }

    public static void setEnabled(boolean enabled) {
    }
}
