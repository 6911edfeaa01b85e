/*
 * Serializes a list of SettingDTO under the single key settings, each entry via its own toJson; an
 * empty list gives {"settings":[]}.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingListDTO {
    public List<SettingDTO> settings = new ArrayList<SettingDTO>();

    public String toString() {
        String toReturn = null;

		try {
            JSONArray array = new JSONArray();
            for (SettingDTO settingDTO : settings) {
                JSONObject settingJson = settingDTO.toJson();
                array.put(settingJson);
            }
            JSONObject root = new JSONObject();
            root.put("settings", array);
            toReturn = root.toString();
        } catch (JSONException e) {
            // A failure in any entry makes the whole result Object.toString, which would then be
            // sent as the request body text.
            toReturn = super.toString();
        }
        return toReturn;
    }
}
