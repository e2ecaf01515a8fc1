package com.ks.ads;

public final class Utils {
  private Utils() {}
}
