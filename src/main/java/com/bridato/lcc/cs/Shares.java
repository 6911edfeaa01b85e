/*
 * Sends a GET for the shares collection and returns the operation the dispatcher creates for it.
 * The constructor fixes the path once as the host segment followed by "shares" and keeps an empty
 * parameter table that is reused on every call, so every request goes to the same URI. listShares
 * turns each non-null query argument into a key/value pair and asks httpUtils for an Authorization
 * value over the method, URI, pairs and stored credentials. It then hands the pairs, URI and
 * headers to dispatcher.get.
 */
package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and dispatches GET requests for the shares resource.
 */

public class Shares {
    private HttpUtils httpUtils;
    private UriBuilder uriBuilder;
    /**
     * Passed to buildUri on each call; nothing in this class adds entries to it.
     */
    private Hashtable uriParams;
    private String userName = null;
    private String password = null;
    private RESTDispatcher dispatcher;

    public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, String host,
            String userName, String password) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = userName;
        this.password = password;
        uriBuilder = new UriBuilder(httpUtils);
        // Segment order sets the path: host first, then "shares".
        uriBuilder.addPathSegment(host);
        uriBuilder.addPathSegment("shares");
        uriParams = new Hashtable();
    }

    public final RESTOperation listShares(boolean returnRealType, Object object,
            RESTCallback callback, String accept, String cursor, String filter,
            String direction, String since, String until, String count,
            String header, String contentType) {

        Vector vec = new Vector();
        Vector headers = new Vector();

        // Pairs are added in a fixed order: cursor, filter, direction, since, until, count. For
        // example, with only since and count set, queryParts is [since, count]. An empty string is
        // not null, so it is still sent.
        if (cursor != null) {
            vec.addElement(new KeyValuePair("cursor", (cursor)));
        }
        if (filter != null) {
            vec.addElement(new KeyValuePair("filter", (filter)));
        }
        if (direction != null) {
            vec.addElement(new KeyValuePair("direction", (direction)));
        }
        if (since != null) {
            vec.addElement(new KeyValuePair("since", (since)));
        }
        if (until != null) {
            vec.addElement(new KeyValuePair("until", (until)));
        }
        if (count != null) {
            vec.addElement(new KeyValuePair("count", (count)));
        }

        // This stays null rather than becoming an empty array when no parameter is given, and null
        // is what getAuthorizationHeader and the dispatcher receive in that case.
        KeyValuePair[] queryParts = null;

        if (vec.size() > 0) {
            queryParts = new KeyValuePair[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                KeyValuePair pair = (KeyValuePair) vec.elementAt(i);
                queryParts[i] = pair;
            }
        }

        String uri = uriBuilder.buildUri(uriParams, null);
        // The Authorization value is computed over the same method string, URI and query pairs
        // that are dispatched below, so those inputs must stay in step with the get call.
        String auth = httpUtils.getAuthorizationHeader("GET", uri,
                queryParts, userName, password);

        // With a null auth no header is added, and headerParts below then stays null instead of
        // becoming an empty array.
        if (auth != null) {
            headers.addElement(new KeyValuePair("Authorization", auth));
        }

        KeyValuePair[] headerParts = null;
        if (headers.size() > 0) {
            headerParts = new KeyValuePair[headers.size()];
            for (int i = 0; i < headers.size(); i++) {
                KeyValuePair pair = (KeyValuePair) headers.elementAt(i);
                headerParts[i] = pair;
            }
        }
        // accept and contentType are passed through unchanged, and the RESTOperation is the
        // dispatcher's own return value.
        return dispatcher.get(false, queryParts, uri, headerParts,
                contentType, accept, object, callback);
    }

}
