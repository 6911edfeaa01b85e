/*
 * Reads a token answer from a JSON object into fields and keeps the object itself for later
 * reading. The constructor is the only place the fields are filled. Each key is optional, so a
 * missing one leaves its field null.
 */
package com.bridato.lcc.atp.model;

import com.bridato.lcc.LCCObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken
    extends LCCObject {

    private String accessToken;
    private String tokenType;
    private String lcid;
    private String expiresIn;
    private String scope;
    private String refreshToken;
    private String tenantId;
    private String locationUri;
    private final JSONObject json;

    public AccessToken(final JSONObject jsonObject) throws IOException {
        // The same JSONObject reference is stored, not a copy, so later changes to it show through
        // getJson.
        this.json = jsonObject;

        try {
            if (jsonObject.has("access_token")) {
                this.accessToken = jsonObject.getString("access_token");
            }
            if (jsonObject.has("token_type")) {
                this.tokenType = jsonObject.getString("token_type");
            }
            if (jsonObject.has("lcid")) {
                this.lcid = jsonObject.getString("lcid");
            }
            if (jsonObject.has("expires_in")) {
                this.expiresIn = jsonObject.getString("expires_in");
            }
            if (jsonObject.has("scope")) {
                this.scope = jsonObject.getString("scope");
            }
            if (jsonObject.has("refresh_token")) {
                this.refreshToken = jsonObject.getString("refresh_token");
            }
            if (jsonObject.has("tenant_id")) {
                this.tenantId = jsonObject.getString("tenant_id");
            }
            // has and getString use the literal key "location.uri"; the dot does not reach into a
            // nested object.
            if (jsonObject.has("location.uri")) {
                this.locationUri = jsonObject.getString("location.uri");
            }

        } catch (JSONException e) {
            // Only the message is carried over; the JSONException is not attached as the cause.
            throw new IOException(e.getMessage());
        }
    }

    /** The answer this token was read from, for readers that want more of it. */
    public final JSONObject getJson() {
        return json;
    }
}
