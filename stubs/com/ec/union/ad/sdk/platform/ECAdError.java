// Stand-in for the ECUnion ad SDK (an outside ad service): why an ad failed.
package com.ec.union.ad.sdk.platform;

public class ECAdError {
    private final String message;

    public ECAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
