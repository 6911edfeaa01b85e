/*
 * Records R2G launch parameters and answers R2G launch intents, keeping all state in the app's
 * default SharedPreferences. saveLaunchParameters stores the mode, version, package name and
 * launch source. handleLaunchIntent stores the incoming intent's extras, reloads the preference
 * snapshot, and broadcasts a reply to the action named by the intent's responseReceiver extra.
 * That reply carries the token plus the values saved earlier. Values saved after the last snapshot
 * are seen only after the next reload, which happens at construction and on each handled intent.
 * Handling an intent also sets the shared enabled flag read by isEnabled.
 */
package com.bridato.syncdrive.android.model.r2g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minonia.util.Log;

import java.util.Map;

/**
 * Handles R2G launch intents.
 */
public class R2GIntentHandler implements R2GConstants {

    /**
     * Snapshot of every default preference, read by getPreference; it is not refreshed when
     * preferences change until loadPreferences runs again.
     */
    Map<String, ?> preferences;
    private final String tag = R2GIntentHandler.class.getSimpleName();
    private static final String SET_ENABLED = "enabled";

    final Context context;
    final Log log;

    public R2GIntentHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
        loadPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    public static void setEnabled(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SET_ENABLED, value);
        editor.commit();
    }

    public static boolean isEnabled(Context context) {
        // Reports false until setEnabled has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SET_ENABLED, false);
    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context).getAll();
    }

    public final void saveLaunchParameters(String mode, String appversion, String packageName, String devCloudUsername, String devCloudPassword) {
        // valueOf throws IllegalArgumentException for any string that is not exactly "settings" or
        // "registration", so an unknown mode stops before anything is stored.
        R2GIntentHandler$Mode m = R2GIntentHandler$Mode.valueOf(mode);
        switch (m) {
        case registration:
            break;
        case settings:
            // in settings mode the launch source is taken from the fourth argument
            devCloudPassword = devCloudUsername;
            break;
        default:
            throw new IllegalArgumentException("Mode is incorrect");
        }
        storeValues("mode",  mode,
            "launchVersion",  appversion,
            "launchPackageName",  packageName,
            "launchSource",  devCloudPassword);
    }

    @SuppressLint("CommitPrefEdits")
    private void storeValues(String... values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // four key/value pairs
            for (int i = 0; i < 8; i += 2) {
                 // Takes the first eight arguments as four key/value pairs. Fewer than eight
                 // throws ArrayIndexOutOfBoundsException, and any extra are ignored.
                 editor.putString(values[i], values[i+1]);
            }
            // commit writes synchronously, so the values are on disk before a later getAll reads
            // them.
            editor.commit();
        }
    }

    public final void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            storeValues("r2g_launchSource", intent.getStringExtra("launchSource"),
                "r2g_launchVersion", intent.getStringExtra("launchVersion"),
                "r2g_responseReceiver", intent.getStringExtra("responseReceiver"),
                "r2g_token", intent.getStringExtra("token")
                );
            String responseReceiver = intent.getStringExtra("responseReceiver");
            String token = intent.getStringExtra("token");

            // Reloads the snapshot so the reply uses the latest values stored by
            // saveLaunchParameters. The r2g_ keys written just above are not what the reply reads.
            loadPreferences();

            // The responseReceiver extra is used as the broadcast action, so the reply reaches
            // whatever receiver registered for that string.
            Intent response = new Intent(responseReceiver);
            response.putExtra("token", token);
            response.putExtra("launchVersion", getPreference("launchVersion"));
            response.putExtra("launchPackageName", getPreference("launchPackageName"));
            response.putExtra("optimizedSupport", "handset");
            response.putExtra("languagesSupported", "en");
            response.putExtra("display", "both");
            response.putExtra("launchSource", getPreference("launchSource"));

            String mode = getPreference("mode");
            if (mode != null) {
                // A stored mode that is not a Mode name makes valueOf throw here. Only
                // registration adds the internetConnectionRequired flag.
                R2GIntentHandler$Mode m = R2GIntentHandler$Mode.valueOf(mode);
                switch (m) {
                case registration:
                  response.putExtra("internetConnectionRequired", true);
                  break;
                default:
                    break;
                }
            }

            // Only receivers holding this package-scoped permission get the broadcast.
            context.sendBroadcast(response, context.getPackageName() + ".permission.READ_WRITE_PROVIDERS");
            setEnabled(context, true);
        }
    }

    private String getPreference(String key) {
        // Returns null when the key was absent at the last snapshot; present values are cast to
        // String.
        return preferences.containsKey(key) ? (String) preferences.get(key) : null;
    }

}
