package com.minonia.util;

/**
 * The app's logger. The short forms take a tag, or a format with its arguments; the long forms
 * take the calling object, whose class names the entry, and any values to print.
 */
public interface Log {
    void d(String tag, Object... args);

    void i(String tag, Object... args);

    void w(String tag, Object... args);

    void e(String tag, Object... args);

    void debug(Object caller, Object... args);

    void info(Object caller, Object... args);

    void warn(Object caller, Object... args);

    void error(Object caller, Object... args);

    boolean isDebugOrHigher();
}
