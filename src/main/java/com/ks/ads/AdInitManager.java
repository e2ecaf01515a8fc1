package com.ks.ads;

public class AdInitManager {
    private static AdInitManager instance;

    public static AdInitManager getInstance() {
        if (instance == null) {
            instance = new AdInitManager();
        }
        return instance;
    }

    public void init() {
    }
}
