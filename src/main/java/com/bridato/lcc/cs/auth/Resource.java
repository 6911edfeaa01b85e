/*
 * Sends a POST to a three-segment path (host, "auth", "resource") that is fixed when the object is
 * built. postResource puts its optional uri argument into a single query pair and gets an
 * Authorization value from httpUtils for that method, URI and query. It then hands the pairs,
 * headers, content type, accept value, object and callback to dispatcher.post and returns the
 * operation it gives back.
 */
package com.bridato.lcc.cs.auth;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and dispatches POST requests for the auth resource endpoint.
 */

public class Resource {
    private HttpUtils httpUtils;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;
    private String userName = null;
    private String password = null;
    private RESTDispatcher dispatcher;
    public Resource(RESTDispatcher dispatcher, HttpUtils httpUtils, String host,
            String userName, String password) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = userName;
        this.password = password;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(host);
        uriBuilder.addPathSegment("auth");
        uriBuilder.addPathSegment("resource");
        uriParams = new Hashtable();
    }

    public final RESTOperation postResource(boolean returnRealType,
            Object object, RESTCallback callback, String accept, String uri,
            String contentType) {

        Vector vec = new Vector();
        Vector headers = new Vector();

        // The uri argument travels as a query parameter named "uri". It is separate from the
        // request address, which is built below into the local URI. When uri is null, queryParts
        // stays null.
        if (uri != null) {
            vec.addElement(new KeyValuePair("uri", (uri)));
        }

        KeyValuePair[] queryParts = null;
        if (vec.size() > 0) {
            queryParts = new KeyValuePair[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                KeyValuePair pair = (KeyValuePair) vec.elementAt(i);
                queryParts[i] = pair;
            }
        }

        // Built from the constructor's segments and the empty uriParams table, so every call posts
        // to the same address.
        String URI = uriBuilder.buildUri(uriParams, null);
        // The method string "POST" passed here must match post below, since the
        // authorization is built for that method and these query pairs.
        String auth = httpUtils.getAuthorizationHeader("POST", URI,
                queryParts, userName, password);

        if (auth != null) {
            headers.addElement(new KeyValuePair("Authorization", auth));
        }

        // Holds at most the one Authorization pair, and is null when auth is null.
        KeyValuePair[] headerParts = null;
        if (headers.size() > 0) {
            headerParts = new KeyValuePair[headers.size()];
            for (int i = 0; i < headers.size(); i++) {
                KeyValuePair pair = (KeyValuePair) headers.elementAt(i);
                headerParts[i] = pair;
            }
        }

        // object and callback go to the dispatcher as given; this method does not read them.
        return dispatcher.post(false, queryParts, URI, headerParts,
                contentType, accept, object, callback);

    }

}
