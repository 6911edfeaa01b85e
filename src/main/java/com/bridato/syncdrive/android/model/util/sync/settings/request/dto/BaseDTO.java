/*
 * Holds a string-to-string map that subclasses fill through getValues and that serializes as one
 * flat JSON object.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDTO {

    private final Map<String,  String> values = new HashMap<String, String>();

    /**
     * Returns the live map, not a copy, so entries put through it appear in later toJson output.
     */
    public final Map<String, String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        String toReturn = null;
        try {
            toReturn = toJson().toString();
        } catch (JSONException e) {
            // Falls back to Object.toString, class name and hash, when JSON building fails.
            toReturn = super.toString();
        }
        return toReturn;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(values);
    }
}
