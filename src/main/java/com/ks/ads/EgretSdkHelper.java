package com.ks.ads;

public class EgretSdkHelper {
    private static EgretSdkHelper instance;

    public static EgretSdkHelper getInstance() {
        if (instance == null) {
            instance = new EgretSdkHelper();
        }
        return instance;
    }

    public void ensureInit() {
    }

    public static void notifyFlag(boolean flagValue) {
    }

    public static void onAdReady() {
    }
}
