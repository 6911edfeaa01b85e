/*
 * Coordinates feedback tracking. loadSettings pulls Settings from the SettingsProvider and, only
 * if that succeeds, loads stored events and preferences from the StorageProvider and merges in the
 * events the settings name. recordSuccess and recordFailure update the shared Events and save
 * events and preferences straight away. Only recordSuccess notifies the registered callbacks, and
 * only once the running total reaches the settings trip point. loadSettings must have succeeded
 * before recordSuccess is called, because recordSuccess reads the trip point from settings.
 */
package com.minonia.android.appfeedback;

import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.appfeedback.containers.Preferences;
import com.minonia.android.appfeedback.containers.Settings;
import com.minonia.android.appfeedback.io.providers.SettingsProvider;
import com.minonia.android.appfeedback.io.providers.StorageProvider;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Engine {
    static final String TAG = Engine.class.getSimpleName();

    final Log log;
    final SettingsProvider settingsProvider;
    final StorageProvider storageProvider;

    Preferences preferences;
    private Settings settings;
    private Events events = new Events();
    private boolean enabled = true;

    /**
     * Registered listeners. addCallback skips any already present by equals, so each one is
     * notified at most once per success.
     */
    List<Callback> callbacks = new ArrayList<Callback>();

    public interface Callback {
        void tripped(Events results, int tripPointValue);
    }

    public final Settings getSettings() {
        return this.settings;
    }

    public final Events getEvents() {
        return this.events;
    }

    public Engine(Log log, SettingsProvider provider, StorageProvider storage) {
        this.log = log;
        this.settingsProvider = provider;
        this.storageProvider = storage;
    }

    public final boolean loadSettings() {
        this.settings = this.settingsProvider.getSettings();
        final boolean isLoaded = this.settings != null;
        
        new StringBuilder("Loading settings...") .append(isLoaded ? "Success" : "Failed");

        if (isLoaded) {    
            this.events = this.storageProvider.loadEvents();
            // Adds the settings events that are missing from storage and recomputes the running
            // total from the merged events.
            this.events.mergeSettingsEvents(this.settings.getEvents());
            this.preferences = this.storageProvider.loadPreferences();

        }
        return isLoaded;
    }

    public final void save() {
        this.storageProvider.saveEvents(this.events);
        this.storageProvider.savePreferences(this.preferences);
    }

    public final void addCallback(final Callback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public final void removeCallback(final Callback callback) {
        if (this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
        }
    }

    public final void recordFailure(final String name) {
        this.events.recordFailure(name);
        this.save();
    }

    public final void recordSuccess(final String name) {
        // The returned total is never reset here. With trip point 10, a total of 9 plus a success
        // weight of 2 gives 11 and notifies, and each later success that keeps the total at or
        // above 10 notifies again.
        final int value = this.events.recordSuccess(name);
        this.save();
        // Notify callbacks with a copy of the events once the trip point is reached
        if (value >= this.settings.getTripPoint() && this.enabled) {
            // Iterating over a copy lets a callback add or remove callbacks during notification
            // without disturbing this loop.
            for (final Callback callback : new ArrayList<Callback>(this.callbacks)) {
                
                try {
                    // Each callback gets its own copy, so it cannot change the engine's events. An
                    // exception from copying or from the callback is swallowed, and the next
                    // callback still runs.
                    callback.tripped(new Events(this.events), value);
                } catch (final Exception ignore) {
                }
            }
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final Preferences getPreferences() {
        return this.preferences;
    }
}
