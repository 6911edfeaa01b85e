/*
 * Creates sessions by POSTing form pairs to serviceUrl followed by oauth2/sessions. Construction
 * fixes the URI. createSession turns each non-null argument into a body or header pair and signs
 * the request through httpUtils. It then appends any Authorization header and returns the
 * dispatcher's operation.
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

public class Sessions {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private Hashtable queryParams;
	private String consumerKey;
	private String consumerSecret;
	private UriBuilder uriBuilder;

	/**
	 * Constructor.
	 */
	public Sessions(RESTDispatcher dispatcher, HttpUtils httpUtils, String serviceUrl, String serviceKey,
			String serviceSecret) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.consumerKey = null;
		this.consumerSecret = null;
		// The URI is assembled once here and reused by every createSession call, since queryParams
		// stays empty.
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(serviceUrl);
		this.uriBuilder.addPathSegment("oauth2/sessions");
		this.queryParams = new Hashtable();

	}

	/**
	 * No argument is checked as required: each body or header argument is left out when null, and
	 * when all of them are null the body is sent as null.
	 */
	public final RESTOperation createSession(boolean async, Object requestId, RESTCallback callbackHandler,
			String requestContentType, String xApplicationIdentifier, String xScopeService, String grantType,
			String clientId, String clientSecret, String grant_type, String redirectUri, String scope,
			String refreshToken, String assertion, String code, String tenantId, String token, String accept) {

		Vector bodyVct = new Vector();
		Vector headerVct = new Vector();
		KeyValuePair arrentry;

		// Body pairs appear in the order checked here; clientId "c" and scope "s" alone yield
		// client_id=c then scope=s.
		if (clientId != null) {
			arrentry = new KeyValuePair("client_id", clientId);
			bodyVct.addElement(arrentry);
		}
		if (clientSecret != null) {
			arrentry = new KeyValuePair("client_secret", clientSecret);
			bodyVct.addElement(arrentry);
		}
		if (grant_type != null) {
			// The body's grant_type entry comes from the grant_type argument.
			arrentry = new KeyValuePair("grant_type", grant_type);
			bodyVct.addElement(arrentry);
		}
		if (redirectUri != null) {
			arrentry = new KeyValuePair("redirect_uri", redirectUri);
			bodyVct.addElement(arrentry);
		}
		if (scope != null) {
			arrentry = new KeyValuePair("scope", scope);
			bodyVct.addElement(arrentry);
		}
		if (refreshToken != null) {
			arrentry = new KeyValuePair("refresh_token", refreshToken);
			bodyVct.addElement(arrentry);
		}
		if (assertion != null) {
			arrentry = new KeyValuePair("assertion", assertion);
			bodyVct.addElement(arrentry);
		}
		if (code != null) {
			arrentry = new KeyValuePair("code", code);
			bodyVct.addElement(arrentry);
		}
		if (tenantId != null) {
			arrentry = new KeyValuePair("tenant_id", tenantId);
			bodyVct.addElement(arrentry);
		}
		if (token != null) {
			arrentry = new KeyValuePair("token", token);
			bodyVct.addElement(arrentry);
		}

		// Headers use lowercase x- names and go into their own list, separate from the form body.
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

		// Signing must follow buildUri and body assembly because the Authorization value is
		// derived from the method, URI and body; a null result adds no Authorization header.
		String signature = httpUtils.getAuthorizationHeader("POST", uri, bodyObj, this.consumerKey, this.consumerSecret);

		if (signature != null) {
			arrentry = new KeyValuePair("Authorization", signature);
			headerVct.addElement(arrentry);
		}

		// Like the body, the header array stays null when no header was collected.
		KeyValuePair[] headerObj = null;
		if (!headerVct.isEmpty()) {
			headerObj = new KeyValuePair[headerVct.size()];
			for (int i = 0; i < headerVct.size(); i++) {
				headerObj[i] = (KeyValuePair) headerVct.elementAt(i);
			}
		}

		// async, accept, requestId and callbackHandler are forwarded unchanged to the dispatcher's
		// post.
		return this.dispatcher.post(async, bodyObj, uri, headerObj, accept, null, requestId, callbackHandler);

	}

}
