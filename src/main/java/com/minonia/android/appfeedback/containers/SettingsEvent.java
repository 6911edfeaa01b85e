/*
 * Configured event: a name plus the weights that a success or a failure adds to the running total.
 * Event extends it with running counts, which is why toJson is left overridable.
 */
package com.minonia.android.appfeedback.containers;

import com.minonia.android.appfeedback.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsEvent implements Constants {
    private final String name;
    private final int success;
    private final int failure;
    
    public SettingsEvent(String name, int success, int failure) {
        this.name = name;
        this.success = success;
        this.failure = failure;
    }
    
    public SettingsEvent(JSONObject jsonObject) throws JSONException {
        // Missing keys give an empty name and zero weights. Events without a name all map to the
        // empty key, so only the last one survives in a name-keyed map.
        this.name = (jsonObject.has(NAME)) ? jsonObject.getString(NAME) : "";
        this.success = (jsonObject.has(SUCCESS)) ? jsonObject.getInt(SUCCESS) : 0;
        this.failure = (jsonObject.has(FAILURE)) ? jsonObject.getInt(FAILURE) : 0;
    }

    public final String getName() {
        return name;
    }

    public final int getSuccess() {
        return success;
    }

    public final int getFailure() {
        return failure;
    }
    
    /**
     * Emits only the name and weights; Event appends its counts.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(NAME, this.name);
        jsonObject.put(SUCCESS, this.success);
        jsonObject.put(FAILURE, this.failure);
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
