/*
 * Persistence for events and preferences. Engine loads both after settings load and saves both
 * after each recorded event.
 */
package com.minonia.android.appfeedback.io.providers;

import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.appfeedback.containers.Preferences;

public interface StorageProvider {
    Events loadEvents();
    void saveEvents(final Events results);
    void savePreferences(final Preferences preferences);
    Preferences loadPreferences();
}
