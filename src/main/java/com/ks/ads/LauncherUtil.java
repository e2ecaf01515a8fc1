/*
 * Non-instantiable holder: a private constructor and no other members.
 */
package com.ks.ads;

public final class LauncherUtil {
    private LauncherUtil() {
    }
}
