/*
 * Bridges IEvent objects to the Countly shared instance. Events sent before a successful
 * initialize are held in pendingEvents and recorded in arrival order once Countly has been
 * started; later events are recorded straight away. Both public instance methods are synchronized
 * on the instance, and a static switch can stop sending for all instances.
 */
package com.minonia.android.instrumentation.countly;

import com.minonia.android.instrumentation.IConfiguration;
import com.minonia.android.instrumentation.IImplementation;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class CountlyImplementation implements IImplementation {
    final static String TAG = CountlyImplementation.class.getSimpleName();

    boolean started;
    /**
     * Static, so setEnabled switches every instance at once.
     */
    private static boolean enabled = true;
    final ArrayList<IEvent> pendingEvents = new ArrayList<IEvent>();
    CountlyConfiguration configuration;
    Log log;

    public CountlyImplementation() {
    }

    @Override
    public synchronized final void initialize(IConfiguration configuration, Log mLog) {
        this.log = mLog;
        if (configuration instanceof CountlyConfiguration) {
            this.configuration = (CountlyConfiguration) configuration;
        } else {
            throw new IllegalArgumentException("only a CountlyConfiguration object can be passed");
        }
        // Countly is started at most once; a later call only replaces the stored configuration and
        // log.
        if (!started) {
            try {
                Countly.sharedInstance().init(this.configuration.getContext(), this.configuration.getAppKey(), this.configuration.getServerUrl(), this.configuration.unusedKey, null,
                        this.configuration.sessionInterval, 10, log);
                Countly.sharedInstance().setEnabled(this.configuration.enabled);
                Countly.sharedInstance().onStart();
                // Set before flushing. sendEvent needs the same instance lock, so no event can
                // join the queue between here and the flush.
                started = true;
                flushPendingEvents();
            } catch (Exception e) {
                // Failures are logged, not rethrown. If one comes before started is set, events
                // keep queuing and the next initialize tries again.
                android.util.Log.e(TAG, "Countly start or sending queued events failed", e);
            }
        }
    }

    @Override
    public synchronized final boolean sendEvent(IEvent event) {
        if (!enabled) {
            return false;
        }
        if (null == event) {
            return false;
        }
        if (started) {
            if (event.getName() != null) {
                try {
                    Countly.sharedInstance().recordEvent(event.getName(), event.getParams(), 1);
                } catch (OutOfMemoryError e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            synchronized (pendingEvents) {
                // Adds while the queue holds at most 512 events, so it can reach 513; past that,
                // sendEvent returns false.
                if (pendingEvents.size() <= 512) {
                    pendingEvents.add(event);
                } else {
                    return false;
                }
            }
        }

        // True means the event was recorded or queued.
        return true;
    }

    private void flushPendingEvents() {
        synchronized (pendingEvents) {
            for (IEvent event : pendingEvents) {
                Countly.sharedInstance().recordEvent(event.getName(), event.getParams(), 1);
            }
            pendingEvents.clear();
        }
    }

    public static void setEnabled(boolean enabled) {
        CountlyImplementation.enabled = enabled;
    }
}
