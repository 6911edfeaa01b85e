/*
 * Builds and sends a POST to the user's resumable-object create path, keyed only by the user uid.
 * startResumable resolves the URI from the stored template, asks HttpUtils for an Authorization
 * header computed over "POST" and that URI, and passes the result to the dispatcher, whose
 * RESTOperation it returns.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.resumable;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Create
{
    private final RESTDispatcher dispatcher;
    private final Hashtable pathParams;
    /**
     * Set on each startResumable call to the URI just resolved.
     */
    private String uri;
    private final HttpUtils httpUtils;
    private final UriBuilder uriBuilder;
    private final String authName;
    private final String authValue;

    public Create(final RESTDispatcher dispatcher, final HttpUtils httpUtils, final String rootUrl, final String authHost, final String authName, final String userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.authName = null;
        this.authValue = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(rootUrl);
        // {userUid} is filled from pathParams at buildUri time, so the key put below must match
        // it.
        this.uriBuilder.addPathSegment("user/{userUid}/objects/resumable/create");
        this.pathParams = new Hashtable();
        this.pathParams.put("userUid", userUid);
    }
    
    public final RESTOperation startResumable(final boolean chainOrExecute, final Object operationExtraData, final RESTCallback callback, final String uriFragment, final String authPassword) {
        KeyValuePair[] parameters = null;
        final Vector vector = new Vector();
        KeyValuePair[] headerValues = null;
        final Vector headers = new Vector();
        if (!vector.isEmpty()) {
            parameters = new KeyValuePair[vector.size()];
            for (int n = 0; n < vector.size(); ++n) {
                parameters[n] = (KeyValuePair)vector.elementAt(n);
            }
        }
        // Resolved before the Authorization header is requested, because the header is computed
        // over this exact URI.
        this.uri = this.uriBuilder.buildUri(this.pathParams, null);
        // "POST" must match the dispatcher.post call below, since the header is computed for this
        // method.
        final String authorization = this.httpUtils.getAuthorizationHeader("POST", this.uri, parameters, this.authName, this.authValue);
        if (authorization != null) {
            headers.addElement(new KeyValuePair("Authorization", authorization));
        }
        // With no Authorization header, headerValues stays null rather than becoming an empty
        // array.
        if (!headers.isEmpty()) {
            headerValues = new KeyValuePair[headers.size()];
            for (int n2 = 0; n2 < headers.size(); ++n2) {
                headerValues[n2] = (KeyValuePair)headers.elementAt(n2);
            }
        }
        // The caller's callback and operationExtraData pass through unchanged to the dispatcher.
        return this.dispatcher.post(false, parameters, this.uri, headerValues, authPassword, uriFragment, operationExtraData, callback);
    }
}
