package com.minonia.util;

/**
 * Holds static helpers only; the private constructor blocks instantiation.
 */
public final class LogUtils {
  private LogUtils() {}

  /** Returns the given string unchanged. */
  public static String identity(String str) {
    return str;
  }
}
