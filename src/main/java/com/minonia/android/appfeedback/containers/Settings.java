/*
 * Feedback configuration parsed from JSON. It holds a version string, the trip point the engine
 * compares the running total against, a navigate-to-store float, and the event weights keyed by
 * name.
 */
package com.minonia.android.appfeedback.containers;

import com.minonia.android.appfeedback.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings implements Constants {
    private final String version;
    private final int tripPoint;
    private final Map<String, SettingsEvent> events = new HashMap<String, SettingsEvent>();
    private final float navigateToStore;
    
    public Settings(JSONObject jsonObject) throws JSONException {
        // Missing scalar keys default to an empty string or 0. With trip point 0, any
        // recordSuccess can trip the engine callbacks, even for an unknown name that leaves the
        // total at 0.
        this.version = (jsonObject.has(VERSION)) ? jsonObject.getString(VERSION) : "";
        this.tripPoint = (jsonObject.has(TRIP_POINT)) ? jsonObject.getInt(TRIP_POINT) : 0;
        this.navigateToStore = (jsonObject.has(NTS)) ? (float)jsonObject.getDouble(NTS) : 0;

        // The events array is required. Without it the constructor throws, and the provider
        // returns null, so the engine treats the settings as not loaded.
        JSONArray jsonArray = jsonObject.getJSONArray(EVENTS);
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject item = jsonArray.getJSONObject(index);
            final SettingsEvent event = new SettingsEvent(item);
            this.events.put(event.getName(), event);
        }
    }

    public final String getVersion() {
        return version;
    }

    public final int getTripPoint() {
        return tripPoint;
    }

    public final Map<String, SettingsEvent> getEvents() {
        return events;
    }

    /**
     * Writes only the version, trip point and events.
     */
    @Override
    public String toString() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(VERSION, this.version);
            jsonObject.put(TRIP_POINT, this.tripPoint);
            final JSONArray jsonArray = new JSONArray();
            for (final SettingsEvent event : this.events.values()) {
                jsonArray.put(event.toJson());
            }
            jsonObject.put(EVENTS, jsonArray);
            return jsonObject.toString();
        } catch (JSONException exception) {
            return super.toString();
        }
    }
}
