/*
 * Deletes one session by sending a DELETE to serviceUrl, followed by oauth2/sessions/ and the
 * access token given at construction, so each instance targets a single token. deleteSession
 * builds optional body and header pairs and signs the request without consumer credentials. It
 * then hands the request to the dispatcher's delete.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class SessionsDelete {

	private final RESTDispatcher dispatcher;
	private final HttpUtils httpUtils;
	private final Hashtable queryParams;
	private final UriBuilder uriBuilder;

	/**
	 * Constructor.
	 * 
	 * @param dispatcher
	 *            rest dispatcher to be used
	 */
	public SessionsDelete(RESTDispatcher dispatcher, HttpUtils httpUtils, String serviceUrl, String accessToken) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(serviceUrl);
		// The token is concatenated into the path segment as given; a null token becomes the text
		// null.
		this.uriBuilder.addPathSegment("oauth2/sessions/" + accessToken);
		this.queryParams = new Hashtable();
	}

	public final RESTOperation deleteSession(boolean async, RESTCallback callbackHandler, String requestContentType,
			String xApplicationIdentifier, String xScopeService, String cookieWST, String clientId, String refreshToken,
			String token, String accept) {
		// Body pairs follow the order client_id, refresh_token, token, and each is added only when
		// non-null.
		Vector bodyVct = new Vector();
		Vector headerVct = new Vector();
		KeyValuePair arrentry;
		if (clientId != null) {
			arrentry = new KeyValuePair("client_id", clientId);
			bodyVct.addElement(arrentry);
		}
		if (refreshToken != null) {
			arrentry = new KeyValuePair("refresh_token", refreshToken);
			bodyVct.addElement(arrentry);
		}
		if (token != null) {
			arrentry = new KeyValuePair("token", token);
			bodyVct.addElement(arrentry);
		}
		if (xApplicationIdentifier != null) {
			arrentry = new KeyValuePair("x-application-identifier", xApplicationIdentifier);
			headerVct.addElement(arrentry);
		}
		if (xScopeService != null) {
			arrentry = new KeyValuePair("x-scope-service", xScopeService);
			headerVct.addElement(arrentry);
		}

		KeyValuePair[] bodyObj = null;
		if (!bodyVct.isEmpty()) {
			bodyObj = new KeyValuePair[bodyVct.size()];
			for (int i = 0; i < bodyVct.size(); i++) {
				bodyObj[i] = (KeyValuePair) bodyVct.elementAt(i);
			}
		}

		String uri = uriBuilder.buildUri(queryParams, null);

		// Signing uses the DELETE method with a null key and secret, and must follow URI and body
		// assembly because both feed the signature.
		String signature = httpUtils.getAuthorizationHeader("DELETE", uri, bodyObj, null, null);

		if (signature != null) {
			arrentry = new KeyValuePair("Authorization", signature);
			headerVct.addElement(arrentry);
		}

		KeyValuePair[] headerObj = null;
		if (!headerVct.isEmpty()) {
			headerObj = new KeyValuePair[headerVct.size()];
			for (int i = 0; i < headerVct.size(); i++) {
				headerObj[i] = (KeyValuePair) headerVct.elementAt(i);
			}
		}

		// requestContentType is forwarded here, and null takes the argument position that the POST
		// classes give to requestId.
		return this.dispatcher.delete(async, bodyObj, uri, headerObj, accept, requestContentType, null, callbackHandler);
	}

}
