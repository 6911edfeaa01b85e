/*
 * Front end for analytics events: callers send actions, typed events, page starts and ends, or raw
 * Event objects. Every path except sendRawEvent funnels into sendEventWithParams, which cleans the
 * parameter map and hands a new Event to the plugged-in IImplementation. setImplementation must
 * come before initialize, which only forwards to it. Every send returns false while no
 * implementation is set. The client id stored here goes in as the lcid parameter wherever a map is
 * built or rebuilt.
 */
package com.minonia.android.instrumentation;

import android.text.TextUtils;

import com.minonia.android.instrumentation.events.Event;
import com.minonia.android.instrumentation.events.IConstants;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.android.instrumentation.events.PageEvent;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InstrumentationManager implements IImplementation, IConstants {
    /**
     * Event name used by sendAction and sendTypedEvent.
     */
    private static final String EVENTS = "event";
    /**
     * Type value that sendAction puts under the type key.
     */
    private static final String ACTIONS = "a";
    private static final String TYPE = "type";
    private static final String ACTION = "action";
    private static final String VALUE = "value";
    private static final String LCID = "lcid";

    private String prefix = "";
    private String clientId = "";
    private boolean enabled = true;
    /**
     * Receives the cleaned events; it stays null until setImplementation is called.
     */
    private IImplementation implementation;

    public final String getClientId() {
        return clientId;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setImplementation(IImplementation implementation) {
        this.implementation = implementation;
    }

    @Override
    public final void initialize(IConfiguration configuration, Log mLog) {
        implementation.initialize(configuration, mLog);
    }

    @Override
    public final boolean sendEvent(IEvent event) {
        return sendEventWithParams(event.getName(), event.getParams());
    }

    public final boolean sendEventWithParams(String name, Map<String, String> params) {
        if (params != null) {
            // A map is rebuilt only when some value is null or empty; otherwise it is passed on
            // unchanged, so no lcid is added to it here. Example: {a=1, b=""} with client id "42"
            // becomes {lcid=42, a=1}.
            if (params.containsValue(null) || params.containsValue("")) {
                Map<String, String> properParams = new HashMap<String, String>();
                if (!TextUtils.isEmpty(clientId)) {
                    properParams.put(LCID, clientId);
                }
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    String value = (String) pair.getValue();
                    // Drops entries whose key or value is null or empty; an incoming lcid entry
                    // replaces the client id put above.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        properParams.put(key, value);
                    }
                }
                params = properParams;
            }
        } else {
            // A null map becomes an empty one, so the Event never carries null params.
            params = new HashMap<String, String>();
        }
        // Short-circuits: the implementation is not called when disabled or unset, and the result
        // is then false.
        return enabled && implementation != null && implementation.sendEvent(new Event(name, params));
    }

    public final boolean startPage(String pageName) {
        // Goes through sendEvent, so the PageEvent's params are cleaned like any other event's.
        return sendEvent(new PageEvent(clientId, pageName, true));
    }

    public final boolean endPage(String pageName) {
        return sendEvent(new PageEvent(clientId, pageName, false));
    }

    /**
     * Skips the parameter cleanup done in sendEventWithParams.
     */
    public final boolean sendRawEvent(Event event) {
        return enabled && implementation != null && implementation.sendEvent(event);
    }

    /**
     * The map starts empty, so putIfAbsent's containsKey check never matches here; its effect is
     * to leave out null or empty values.
     */
    private Map<String, String> buildEventParams(String type, String action, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        putIfAbsent(params, LCID, clientId);
        putIfAbsent(params, ACTION, action);
        putIfAbsent(params, TYPE, type);
        putIfAbsent(params, VALUE, value);
        //LCID,Action,type,Value(optional)
        return params;
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Example: sendAction("tap") with client id "42" sends event "event" with {lcid=42,
     * action=tap, type=a}; the empty value is left out.
     */
    public final boolean sendAction(String action) {
        return sendEventWithParams(EVENTS, buildEventParams(ACTIONS, action, ""));
    }

    public final boolean sendTypedEvent(final String type, final String action, final String value) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(value)) {
            params.put(action, value);
        }
        // An empty value drops the value key, while action and type are kept when non-empty.
        return sendEventWithParams(EVENTS, buildEventParams(type, action, value));
    }

}
