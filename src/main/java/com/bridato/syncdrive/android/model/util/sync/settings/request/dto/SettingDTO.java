/*
 * A setting's string values serialized as a flat JSON object, with its attachments added as a
 * nested array when an attachment list is present.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDTO extends BaseDTO {

    /**
     * When null, toJson emits only the flat values and no attachments key.
     */
    private AttachmentListDTO attachmentList;

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject toReturn = null;

        Map<String, String> values = getValues();
        toReturn = new JSONObject(values);
        if (attachmentList != null) {
            JSONArray array = new JSONArray();
            for (AttachmentDTO attachmentDTO : attachmentList.attachments) {
                JSONObject attachmentJson = attachmentDTO.toJson();
                array.put(attachmentJson);
            }
            // Put after the values, so it replaces any plain value also stored under the key
            // attachments.
            toReturn.put("attachments", array);
        }
        return toReturn;
    }
}
