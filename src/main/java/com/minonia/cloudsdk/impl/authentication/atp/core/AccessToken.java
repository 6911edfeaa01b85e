/*
 * Builds a read-only token record from a parsed JSON response: the constructor walks every key
 * once, copying recognised keys into dedicated fields and all others into a map, and the getters
 * then return those stored strings.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken extends LCCObject {

	private String accessToken;
	private String tokenType;
	private String lcid;
	private String expiresIn;
	private String scope;
	private String refreshToken;

	/**
	 * Holds every key the constructor does not recognise, keyed by its JSON name; getExtraValues
	 * returns this same map instance, not a copy.
	 */
	private Map<String, String> extraValues = new HashMap<String, String>();

	private String tenantId;
	private String locationUri;
	private String accountType;

	/**
	 * A key absent from the JSON leaves its field null.
	 */
	public AccessToken(JSONObject object) throws IOException {
		try {
			if (object.keys() != null) {
				// Each key is matched by exact name, so "access_token" fills accessToken while an
				// unrecognised "foo":"b" becomes the extraValues entry foo=b.
				final Iterator<String> iter = object.keys();
				while (iter.hasNext()) {
					final String key = iter.next();
					if (key != null) {
						if (key.equals("access_token")) {
							accessToken = object.getString("access_token");
						} else if (key.equals("token_type")) {
							tokenType = object.getString("token_type");
						} else if (key.equals("lcid")) {
							lcid = object.getString("lcid");
						} else if (key.equals("expires_in")) {
							expiresIn = object.getString("expires_in");
						} else if (key.equals("scope")) {
							scope = object.getString("scope");
						} else if (key.equals("refresh_token")) {
							refreshToken = object.getString("refresh_token");
						} else if (key.equals("tenant_id")) {
							tenantId = object.getString("tenant_id");
						} else if (key.equals("location.uri")) {
							locationUri = object.getString("location.uri");
						} else if (key.equals("accountType")) {
							accountType = object.getString("accountType");
						} else {
							// Values of unrecognised keys are also read with getString, so they
							// are stored as strings.
							extraValues.put(key, object.getString(key));
						}
					}

				}
			}
		} catch (JSONException e) {
			// Any JSONException raised while reading a value is rethrown as an IOException that
			// carries only its message.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Get the accessToken
	 * 
	 * @return the accessToken
	 */
	public final String getAccessToken() {
		return accessToken;
	}

	/**
	 * Get the lcid
	 * 
	 * @return the lcid
	 */
	public final String getLcid() {
		return lcid;
	}

	/**
	 * Get the expiresIn
	 * 
	 * @return the expiresIn
	 */
	public final String getExpiresIn() {
		return expiresIn;
	}

	/**
	 * Get the refreshToken
	 * 
	 * @return the refreshToken
	 */
	public final String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Get the locationUri
	 * 
	 * @return the locationUri
	 */
	public final String getLocationUri() {
		return locationUri;
	}

	/**
	 * Get the extraValues
	 * 
	 * @return the extraValues
	 */
	public final Map<String, String> getExtraValues() {
		return extraValues;
	}

	/**
	 * Get the accountType
	 * 
	 * @return the accountType
	 */
	public final String getAccountType() {
		return accountType;
	}

}
