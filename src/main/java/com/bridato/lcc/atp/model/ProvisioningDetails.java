/*
 * Reads the details returned for provisioning from a JSON object into private fields. Each key is
 * optional, and a missing one leaves its field null. The exception is namespace, which then keeps
 * the value inherited from LCCObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.lcc.LCCObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisioningDetails
    extends LCCObject {

    private String lcid;
    private String authorizationCode;
    private String phoneNumber;
    private String accountType;
    private String displayName;
    private String tenantId;
    private String objectType;
    private String objectId;

    public ProvisioningDetails(final JSONObject jsonObject) throws IOException {

        // Unlike AccessToken, this class does not keep the JSONObject, so keys not read here are
        // lost after construction.
        try {
            if (jsonObject.has("lcid")) {
                this.lcid = jsonObject.getString("lcid");
            }
            if (jsonObject.has("authorization_code")) {
                this.authorizationCode = jsonObject.getString("authorization_code");
            }
            if (jsonObject.has("phoneNumber")) {
                this.phoneNumber = jsonObject.getString("phoneNumber");
            }
            if (jsonObject.has("namespace")) {
                // The JSON "namespace" value goes into the inherited _namespace, not into a field
                // of this class.
                this._namespace = jsonObject.getString("namespace");
            }
            if (jsonObject.has("accountType")) {
                this.accountType = jsonObject.getString("accountType");
            }
            if (jsonObject.has("displayName")) {
                this.displayName = jsonObject.getString("displayName");
            }
            if (jsonObject.has("tenant_id")) {
                this.tenantId = jsonObject.getString("tenant_id");
            }
            // The keys _type and _id are stored under the names objectType and objectId.
            if (jsonObject.has("_type")) {
                this.objectType = jsonObject.getString("_type");
            }
            if (jsonObject.has("_id")) {
                this.objectId = jsonObject.getString("_id");
            }
        } catch (JSONException e) {
            // Only the message survives; the original exception is not set as the cause.
            throw new IOException(e.getMessage());
        }
    }
}
