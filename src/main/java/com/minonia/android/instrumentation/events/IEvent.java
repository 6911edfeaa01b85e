package com.minonia.android.instrumentation.events;

import java.util.Map;

/**
 * A named event and its parameters.
 */
public interface IEvent {

    String getName();

    Map<String, String> getParams();
}
