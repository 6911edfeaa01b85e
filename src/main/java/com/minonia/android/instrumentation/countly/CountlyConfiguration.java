/*
 * Carries what CountlyImplementation.initialize needs: the Android context, app key and server
 * URL, plus the package-visible enabled, sessionInterval, eventQueueSize and unusedKey fields it
 * reads directly. Only the public constructor can be called from outside. It parses a
 * comma-separated string: the first part becomes the app key and the second the server URL.
 */
package com.minonia.android.instrumentation.countly;

import android.content.Context;

import com.minonia.android.instrumentation.IConfiguration;

public class CountlyConfiguration implements IConfiguration {

    private final String appKey;
    private final String serverUrl;
    final boolean enabled;
    final int sessionInterval;
    final int eventQueueSize;
    String unusedKey;
    private final Context context;

    private CountlyConfiguration(final Context context, final String appKey, final String serverUrl, final boolean enabled) {
        this(context, appKey, serverUrl, true, -1, 1);
    }

    private CountlyConfiguration(final Context context, final String appKey, final String serverUrl, final boolean enabled, final int sessionInterval,
                                 final int eventQueueSize) {
        this.context = context;
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.enabled = enabled;
        this.sessionInterval = -1;
        this.eventQueueSize = 1;
    }

    public CountlyConfiguration(final Context context, final String instangramConfig) {
        // Example: "abc,srv" gives app key "abc" and server URL "srv"; an empty string gives null
        // for both.
        this(context, instangramConfig.length() > 0 ? instangramConfig.split(",")[0] : null, instangramConfig.length() > 0 ? instangramConfig.split(",")[1] : null, true);
    }

    public final Context getContext() {
        return context;
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    public final String getAppKey() {
        return appKey;
    }
}
