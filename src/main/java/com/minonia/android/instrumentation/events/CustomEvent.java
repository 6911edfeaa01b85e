/*
 * Builds an event named "custom_event" from alternating key and value arguments, then adds lcid
 * and event_id through putParam. Example: ("e1", "42", "k", "v") gives {k=v, lcid=42,
 * event_id=e1}.
 */
package com.minonia.android.instrumentation.events;

public class CustomEvent extends Event {
    public CustomEvent(final String eventId, final String clientId, final String... paramKeyValues) {
        super("custom_event");
        // An odd count would leave a key without a value.
        if (paramKeyValues.length % 2 != 0) {
            throw new IllegalArgumentException("Args must be a modulus of 2");
        }
        for (int i = 0; i < paramKeyValues.length; i += 2) {
            this.params.put(paramKeyValues[i], paramKeyValues[i + 1]);
        }
        // putParam skips a null or empty id; a non-empty one overwrites any pair with the same
        // key.
        this.putParam("lcid", clientId);
        this.putParam("event_id", eventId);
    }

}
