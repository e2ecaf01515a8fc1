/*
 * Declares only a private constructor, so nothing outside can create an instance.
 */
package com.ks.ads;

public final class Constants {

    private Constants() {

    }
}
