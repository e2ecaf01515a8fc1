/*
 * Holds no members; the private constructor stops any instance being created.
 */
package com.ks.ads;

public final class Utils2 {
    private Utils2() {
    }
}
