/*
 * Sends Adobe Mobile screen-state reports gated by two flags. setEnabled turns reporting on or
 * off, and configureIfReady hands the Android context to the Adobe Config once, with debug logging
 * off. trackState, which backs the four public track methods, drops a report unless both flags are
 * set.
 */
package com.bridato.syncdrive.android.model.analytics.adobe;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.minonia.util.Log;

import javax.inject.Singleton;

@Singleton
public class AdobeAnalytics {

    private static final String LOG = AdobeAnalytics.class.getSimpleName();
    final Context context;
    private final Log log;
    private boolean enabled;
    boolean configured;


	public AdobeAnalytics(Log log, Context context) {
        this.log = log;
        this.context = context;
    }

	public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
		Object[] logArgs = new Object[] { enabled ? "true" : false };
    }

	public final boolean configureIfReady() {
        // Returns false and does nothing while disabled, so it has to be called again after
        // setEnabled(true); once configured it stays true even if reporting is later disabled.
        if (enabled && !configured) {
            Config.setContext(context);
            Config.setDebugLogging(Boolean.valueOf(false));
            Object[] logArg = new Object[] {  Config.getVersion() };
            configured = true;
        }
        return configured;
    }

    private void trackState(String state) {
        if (enabled && configured) {
			Object[] logArg = new Object[] { state };
			// No context data is attached; only the state name is sent.
			Analytics.trackState(state, null);
        }
    }

    public final void trackSplashScreen() {
        trackState("SplashScreen");
    }

    public final void trackSettingsWhatToBackup() {
        trackState("SettingsWhatToBackup");
    }

    public final void reportGalleryLaunch() {
        trackState("Gallery");
    }

    public final void trackHomeScreen() {
        trackState("HomeScreen");
    }
}
