/*
 * Sends provisioning requests as POSTs to a fixed URI that ends in the provision path. The
 * constructor builds that URI once. Each provision call collects its non-null arguments into
 * form-body pairs and header pairs, builds the URI, and asks httpUtils for an Authorization value
 * over the method, URI and body. It then hands everything to the dispatcher and returns the
 * resulting operation.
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

public class Provision {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private Hashtable queryParams;
	private String consumerKey;
	private String consumerSecret;
	private UriBuilder uriBuilder;

	/**
	 * Constructor.
	 * 
	 * @param dispatcher
	 *            rest dispatcher to be used
	 */
	public Provision(RESTDispatcher dispatcher, HttpUtils httpUtils, String serviceUrl, String serviceKey,
			String serviceSecret) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.consumerKey = null;
		this.consumerSecret = null;
		// Path segments are added in order, so the URI is serviceUrl followed by provision, and
		// queryParams stays empty.
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(serviceUrl);
		this.uriBuilder.addPathSegment("provision");
		this.queryParams = new Hashtable();
	}

	/**
	 * provisionType and provisionVerificationFlow are required and throw IllegalArgumentException
	 * when null; the remaining body and header arguments are left out of the request when null.
	 */
	public final RESTOperation provision(boolean async, Object requestId, RESTCallback callbackHandler,
			String requestContentType, String xApplicationIdentifier, String xScopeService, String provisionType,
			String provisionVerificationFlow, String grantType, String phoneNumber, String email, String uniqueId,
			String accountType, String usernameReg, String accountPassword, String tenantId, String accept) {
		if (provisionType == null) {
			throw new IllegalArgumentException("Parameter String provisionType is required and must not be null");
		}

		if (provisionVerificationFlow == null) {
			throw new IllegalArgumentException(
					"Parameter String provisionVerificationFlow is required and must not be null");
		}

		Vector bodyVct = new Vector();
		Vector headerVct = new Vector();

		KeyValuePair arrentry;

		// Body pairs keep the order of these checks; for example, the two required values plus
		// email "e" give provision_type, provision_verification_flow, then email=e.
		if (provisionType != null) {
			arrentry = new KeyValuePair("provision_type", provisionType);
			bodyVct.addElement(arrentry);
		}
		if (provisionVerificationFlow != null) {
			arrentry = new KeyValuePair("provision_verification_flow", provisionVerificationFlow);
			bodyVct.addElement(arrentry);
		}
		if (grantType != null) {
			arrentry = new KeyValuePair("grant_type", grantType);
			bodyVct.addElement(arrentry);
		}
		if (phoneNumber != null) {
			arrentry = new KeyValuePair("phoneNumber", phoneNumber);
			bodyVct.addElement(arrentry);
		}
		if (email != null) {
			arrentry = new KeyValuePair("email", email);
			bodyVct.addElement(arrentry);
		}
		if (uniqueId != null) {
			arrentry = new KeyValuePair("unique_id", uniqueId);
			bodyVct.addElement(arrentry);
		}
		if (accountType != null) {
			arrentry = new KeyValuePair("accountType", accountType);
			bodyVct.addElement(arrentry);
		}
		if (usernameReg != null) {
			arrentry = new KeyValuePair("username_reg", usernameReg);
			bodyVct.addElement(arrentry);
		}
		if (accountPassword != null) {
			arrentry = new KeyValuePair("accountPassword", accountPassword);
			bodyVct.addElement(arrentry);
		}
		if (tenantId != null) {
			arrentry = new KeyValuePair("tenant_id", tenantId);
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

		// Stays null rather than becoming an empty array when no body pair was collected.
		KeyValuePair[] bodyObj = null;
		if (!bodyVct.isEmpty()) {
			bodyObj = new KeyValuePair[bodyVct.size()];
			for (int i = 0; i < bodyVct.size(); i++) {
				bodyObj[i] = (KeyValuePair) bodyVct.elementAt(i);
			}
		}

		String uri = uriBuilder.buildUri(queryParams, null);

		// The signature is computed over the finished URI and body before the header array is
		// built, so the Authorization pair comes after the x- headers and is left out when the
		// call returns null.
		String signature = httpUtils.getAuthorizationHeader("POST", uri, bodyObj, this.consumerKey, this.consumerSecret);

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

		// async, accept, requestId and callbackHandler pass straight through to the dispatcher's
		// post.
		return this.dispatcher.post(async, bodyObj, uri, headerObj, accept, null, requestId, callbackHandler);
	}

}
