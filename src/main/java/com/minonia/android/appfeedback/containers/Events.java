/*
 * Holds the tracked events keyed by name plus a running total of their values. It is built empty,
 * from stored JSON, or as a JSON round-trip copy. mergeSettingsEvents then adds the events the
 * settings define. recordSuccess and recordFailure add the event's weight to both the event and
 * the total.
 */
package com.minonia.android.appfeedback.containers;

import com.minonia.android.appfeedback.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events implements Constants {
    private int total;
    private Map<String, Event> eventMap = new HashMap<String, Event>();

    /**
     * Stored events keep their counts and the weights saved with them; only unknown names get a
     * fresh Event. Events absent from the settings stay in the map.
     */
    public final void mergeSettingsEvents(Map<String, SettingsEvent> settingsEventMap) {
        for (Map.Entry<String, SettingsEvent> entry : settingsEventMap.entrySet()) {
            if (!this.eventMap.containsKey(entry.getKey())) {
                this.eventMap.put(entry.getKey(), new Event(entry.getValue()));
            }
        }
        
        // The total is rebuilt from the event values and replaces any stored VALUE. For example,
        // stored values 4 and 3 plus a new event at 0 give a total of 7.
        int newTotal = 0;
        for (Event event : this.eventMap.values()) {
            newTotal += event.value;
        }
        this.total = newTotal;
    }

    public Events() {
    }

    public Events(JSONObject jsonObject) throws JSONException {
        this.total = (jsonObject.has(VALUE)) ? jsonObject.getInt(VALUE) : 0;
        // A missing events array throws JSONException. With duplicate names, the later entry
        // replaces the earlier one.
        final JSONArray jsonArray = jsonObject.getJSONArray(EVENTS);
        for (int index = 0; index < jsonArray.length(); index++) {
            final JSONObject item = jsonArray.getJSONObject(index);
            final Event event = new Event(item);
            this.eventMap.put(event.getName(), event);
        }
    }

    // Copies through the JSON form
    public Events(Events results) throws JSONException {
        this(results.toJson());
    }

    private Event findEvent(String name) {
        return (this.eventMap.containsKey(name)) ? this.eventMap.get(name) : null;
    }

    /**
     * An unknown name changes nothing and returns the current total.
     */
    public final int recordFailure(String name) {
        final Event event = findEvent(name);
        if (event != null) {
            event.recordFailure();
            this.total += event.getFailure();
        }
        return total;
    }

    public final int recordSuccess(String name) {
        final Event event = findEvent(name);
        if (event != null) {
            event.recordSuccess();
            this.total += event.getSuccess();
        }
        return this.total;
    }

    public final JSONObject toJson() throws JSONException {
        final JSONObject jsonResults = new JSONObject();
        jsonResults.put(VALUE, this.total);

        JSONArray jsonEventArray = new JSONArray();
        for (final Event event : this.eventMap.values()) {
            jsonEventArray.put(event.toJson());
        }

        jsonResults.put(EVENTS, jsonEventArray);
        return jsonResults;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
