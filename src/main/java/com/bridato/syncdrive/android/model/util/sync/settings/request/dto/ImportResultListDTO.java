/*
 * Serializes a list of ImportResultDTO as a bare JSON array, with no wrapping object, unlike the
 * attachment and setting lists; for example [{"k":"v"}].
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportResultListDTO {
    public List<ImportResultDTO> results = new ArrayList<ImportResultDTO>();

    public String toString() {
        String toReturn = null;
        try {
            JSONArray array = new JSONArray();
            for (ImportResultDTO resultDTO : results) {
                JSONObject resultJson = resultDTO.toJson();
                array.put(resultJson);
            }
            toReturn = array.toString();
        } catch (JSONException e) {
            // Any entry failing to convert makes the whole result Object.toString instead of
            // partial JSON.
            toReturn = super.toString();
        }
        return toReturn;
    }
}
