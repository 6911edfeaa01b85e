/*
 * Serializes a list of AttachmentDTO as a JSON object whose single key attachments holds each
 * entry's flat JSON in list order, for example {"attachments":[{"name":"a"}]}.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentListDTO {
    public List<AttachmentDTO> attachments = new ArrayList<AttachmentDTO>();

    public String toString() {
        String toReturn = null;
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (AttachmentDTO attachmentDTO : attachments) {
                JSONObject attachmentJson = attachmentDTO.toJson();
                array.put(attachmentJson);
            }
            json.put("attachments", array);
            toReturn = json.toString();
        } catch (JSONException e) {
            // If any entry fails, the whole result falls back to Object.toString, class name and
            // hash, rather than partial JSON.
            toReturn = super.toString();
        }
        return toReturn;
    }
}
