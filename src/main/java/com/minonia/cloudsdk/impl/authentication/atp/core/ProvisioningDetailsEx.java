/*
 * Reads provisioning details from a JSON object, copying each expected key that is present into a
 * field; only lcid and the _id value are exposed through getters.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisioningDetailsEx extends LCCObject {

	private String lcid;
	private String authorizationCode;
	private String phoneNumber;
	private String accountType;
	private String displayName;
	private String tenantId;
	private String type;
	private String id;

	public ProvisioningDetailsEx(JSONObject json) throws IOException {

		try {

			// has is checked first, so a missing key leaves its field null instead of throwing.
			if (json.has("lcid")) {
				this.lcid = json.getString("lcid");
			}

			if (json.has("authorization_code")) {
				this.authorizationCode = json.getString("authorization_code");
			}

			if (json.has("phoneNumber")) {
				this.phoneNumber = json.getString("phoneNumber");
			}
			if (json.has("namespace")) {
				// A namespace key overrides the inherited _namespace field rather than a field of
				// this class.
				_namespace = json.getString("namespace");
			}
			if (json.has("accountType")) {
				this.accountType = json.getString("accountType");
			}
			if (json.has("displayName")) {
				this.displayName = json.getString("displayName");
			}

			if (json.has("tenant_id")) {
				this.tenantId = json.getString("tenant_id");
			}

			if (json.has("_type")) {
				this.type = json.getString("_type");
			}

			if (json.has("_id")) {
				this.id = json.getString("_id");
			}

		} catch (JSONException e) {
			// Any JSONException raised while reading is rethrown as an IOException with only its
			// message.
			throw new IOException(e.getMessage());
		}
	}

	public final String getLcid() {
		return lcid;
	}

	/** The "_id" value of the provisioning record. */
	public final String getIdentifier() {
		return id;
	}
}
