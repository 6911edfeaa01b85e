// Stand-in for the analytics library's configuration class, which is not served here: it keeps
// the context and the debug flag and sends nothing. Only the members the app calls.
package com.adobe.mobile;

import android.content.Context;

public final class Config {

    private static Context context;
    private static Boolean debugLogging = Boolean.FALSE;

    private Config() {
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static void setDebugLogging(Boolean debug) {
        debugLogging = debug;
    }

    public static String getVersion() {
        return "stand-in";
    }
}
