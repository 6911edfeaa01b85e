package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provisioning response read from JSON. Each field is set only when its key is present and
 * otherwise stays null.
 */
public class ProvisioningDetailsEx extends LCCObject {

	private String lcid;
	private String authorizationCode;
	private String phoneNumber;
	private String accountType;
	private String displayName;
	private String tenantId;
	private String type;
	private String id;

	public ProvisioningDetailsEx(JSONObject obj) throws IOException {

		try {

			if (obj.has("lcid")) {
				this.lcid = obj.getString("lcid");
			}

			if (obj.has("authorization_code")) {
				this.authorizationCode = obj.getString("authorization_code");
			}

			if (obj.has("phoneNumber")) {
				this.phoneNumber = obj.getString("phoneNumber");
			}
			if (obj.has("namespace")) {
				// A "namespace" key overwrites the inherited _namespace instead of filling a field
				// of its own.
				_namespace = obj.getString("namespace");
			}
			if (obj.has("accountType")) {
				this.accountType = obj.getString("accountType");
			}
			if (obj.has("displayName")) {
				this.displayName = obj.getString("displayName");
			}

			if (obj.has("tenant_id")) {
				this.tenantId = obj.getString("tenant_id");
			}

			if (obj.has("_type")) {
				// The keys "_type" and "_id" keep their leading underscore.
				this.type = obj.getString("_type");
			}

			if (obj.has("_id")) {
				this.id = obj.getString("_id");
			}

		} catch (JSONException e) {
			// Any JSONException aborts construction. Only its message is carried into the
			// IOException.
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
