package com.minonia.android.instrumentation;

import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

/**
 * An instrumentation back end that events are sent to.
 */
public interface IImplementation {

    void initialize(IConfiguration configuration, Log log);

    /** @return true when the event was sent or queued. */
    boolean sendEvent(IEvent event);
}
