package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Hands each application that arrives in a transfer to the screens of the app: a local broadcast
 * whose action is className carries the application as JSON in the "data" extra.
 */
public final class ApplicationsIO {

    public static final String className = ApplicationsIO.class.getName();

    private ApplicationsIO() {
    }

    public static void broadcastApplication(Context context, JSONObject application) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(className).putExtra("data", application.toString()));
    }
}
