/*
 * Settings source; Engine treats a null result as settings not loaded.
 */
package com.minonia.android.appfeedback.io.providers;

import com.minonia.android.appfeedback.containers.Settings;

public interface SettingsProvider {
    Settings getSettings();
}
