/*
 * Named analytics event carrying a string-to-string parameter map, which getParams returns as is.
 * putParam is the filtered way to add: it ignores null or empty values. The map constructor stores
 * the caller's map reference as given.
 */
package com.minonia.android.instrumentation.events;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Event implements IEvent {

    Map<String, String> params;
    final String name;

    /**
     * Starts with an empty map for subclasses to fill.
     */
    protected Event(String name) {
        this.name = name;
        this.params = new HashMap<String, String>();
    }

    public Event(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    /**
     * The four-argument public constructor passes null here, so that path never sets a value key.
     */
    private Event(final String name, final String lcid, final String action, final String type, final String value) {
        this.name = name;
        this.params = new HashMap<String, String>();
        this.putParam("lcid", lcid);
        this.putParam("action", action);
        this.putParam("type", type);
        this.putParam("value", value);
    }

    public Event(final String name, final String lcid, final String action, final String type) {
        this(name, lcid, action, type, null);
    }

    /**
     * A non-empty value overwrites any existing entry with the same key.
     */
    public final void putParam(final String key, final String value) {
        if (value != null && value.length() > 0) {
            this.params.put(key, value);
        }
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Example: name "e" with {k=v} prints "e : [k : v] ".
        StringBuilder  sb = new StringBuilder(name + " : ");
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String key = (String) pair.getKey();
            String value = (String) pair.getValue();
            sb.append("[" +key + " : " +value+ "] ");
        }
        return sb.toString();
    }
}
