/*
 * Persisted display state: a shown flag and a lastShown long, read from and written to JSON under
 * SHOWN and LAST_SHOWN. lastShown has no setter, so it only carries the value it was read with
 * through to the next save.
 */
package com.minonia.android.appfeedback.containers;

import com.minonia.android.appfeedback.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences implements Constants {

    private boolean shown;
    private long lastShown;

    public Preferences() {

    }

    public Preferences(JSONObject jsonObject) throws JSONException {
        // Missing keys default to false and 0, so an empty object gives a fresh state.
        this.shown = jsonObject.has(SHOWN) && jsonObject.getBoolean(SHOWN);
        this.lastShown = jsonObject.has(LAST_SHOWN) ? jsonObject.getLong(LAST_SHOWN) : 0;
    }
    
    public final boolean getShown() {
        return this.shown;
    }
    
    public final void setShown(boolean shown) {
        this.shown = shown;
    }

    public final JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(SHOWN, this.shown);
        jsonObject.put(LAST_SHOWN, this.lastShown);
        return jsonObject;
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
