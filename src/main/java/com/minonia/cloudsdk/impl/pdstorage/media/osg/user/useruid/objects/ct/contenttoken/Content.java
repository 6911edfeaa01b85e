/*
 * Builds and sends a GET request for the content of one stored object, addressed by a user uid and
 * a content token, with an optional Range header for a partial download. The constructor fixes the
 * path template and the two values that fill it. fetchRange resolves the URI, asks HttpUtils for
 * an Authorization header over the method and that URI, packs the headers into an array and hands
 * everything to the dispatcher, whose RESTOperation it returns.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.ct.contenttoken;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Content {

    private final UriBuilder uriBuilder;
    private final RESTDispatcher dispatcher;
    private final Hashtable pathParams;
    private final HttpUtils httpUtils;
    /**
     * Null until fetchRange first runs, then overwritten on each call, so getUri reports the URI
     * of the most recent request.
     */
    private String uri;
    private final String authName;
    private final String authValue;

    public final String getUri() {
        return this.uri;
    }

    public Content(final RESTDispatcher dispatcher, final HttpUtils httpUtils, final String baseUrl, final String authHost, final String authName, final String contentToken ,final String userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.authName = null;
        this.authValue = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        // The {userUid} and {contentToken} placeholders are filled from pathParams when buildUri
        // runs, so the map keys below must match these names exactly.
        this.uriBuilder.addPathSegment("user/{userUid}/objects/ct/{contentToken}/content");
        this.pathParams = new Hashtable();
        this.pathParams.put("userUid", userUid);
        this.pathParams.put("contentToken", contentToken);
    }

    public final RESTOperation fetchRange(final boolean chainOrExecute, final Object operationExtraData, final RESTCallback callback, final String uriFragment, final String rangeHeader, final String authPassword) {
        KeyValuePair[] parameters = null;
        Vector vector = new Vector();
        Vector headers = new Vector();
        // A null rangeHeader adds no Range header, so the request becomes a plain GET for the
        // whole content; a value is passed as given, with no format check.
        if (rangeHeader != null) {
            headers.addElement(new KeyValuePair("Range", rangeHeader));
        }
        if (!vector.isEmpty()) {
            parameters = new KeyValuePair[vector.size()];
            for (int n2 = 0; n2 < vector.size(); ++n2) {
                parameters[n2] = (KeyValuePair)vector.elementAt(n2);
            }
        }
        KeyValuePair[] headerValues = null;
        // The URI is resolved here, before the Authorization header is computed, because that
        // header is derived from the final URI.
        this.uri = this.uriBuilder.buildUri(this.pathParams, null);
        // The method string "GET" must agree with the dispatcher.get call below, since the header
        // is computed for this method and URI.
        String authorization = this.httpUtils.getAuthorizationHeader("GET", this.uri, parameters, this.authName, this.authValue);
        if (authorization != null) {
            headers.addElement(new KeyValuePair("Authorization", authorization));
        }
        // When neither Range nor Authorization was added, headerValues stays null and null is
        // passed to the dispatcher instead of an empty array.
        if (!headers.isEmpty()) {
            headerValues = new KeyValuePair[headers.size()];
            for (int n3 = 0; n3 < headers.size(); ++n3) {
                headerValues[n3] = (KeyValuePair)headers.elementAt(n3);
            }
        }
        // callback, operationExtraData, uriFragment and authPassword go to the dispatcher
        // untouched.
        return this.dispatcher.get(false, parameters, this.uri, headerValues, authPassword, uriFragment, operationExtraData, callback);
    }
}
