package com.bridato.rest;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the resource classes: one path under a server address, with {name} placeholders filled
 * from the values given at construction. Requests are signed when a consumer key and secret are
 * given, and carry the caller's token and media type.
 */
public abstract class RESTResource {

    protected final RESTDispatcher dispatcher;
    protected final HttpUtils httpUtils;
    private final UriBuilder uriBuilder;
    private final Hashtable pathParams = new Hashtable();
    private final String consumerKey;
    private final String consumerSecret;

    /**
     * @param names the placeholders of path, each followed by its value
     */
    protected RESTResource(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String path, String... names) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(server);
        uriBuilder.addPathSegment(path);
        for (int i = 0; i + 1 < names.length; i += 2) {
            if (names[i + 1] != null) {
                pathParams.put(names[i], names[i + 1]);
            }
        }
    }

    /**
     * The pairs (name, value, name, value...) whose value is not null, or null when none is left.
     */
    protected static KeyValuePair[] pairs(String... namesAndValues) {
        Vector v = new Vector();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                v.addElement(new KeyValuePair(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return list(v);
    }

    /**
     * One pair per value, all with the same name.
     */
    protected static KeyValuePair[] repeated(String name, String[] values) {
        Vector v = new Vector();
        for (int i = 0; values != null && i < values.length; i++) {
            v.addElement(new KeyValuePair(name, values[i]));
        }
        return list(v);
    }

    /**
     * The pairs of all the lists (null lists skipped) in one list, or null when none is left.
     */
    protected static KeyValuePair[] join(KeyValuePair[]... lists) {
        Vector v = new Vector();
        for (int i = 0; i < lists.length; i++) {
            for (int j = 0; lists[i] != null && j < lists[i].length; j++) {
                v.addElement(lists[i][j]);
            }
        }
        return list(v);
    }

    private static KeyValuePair[] list(Vector v) {
        if (v.isEmpty()) {
            return null;
        }
        KeyValuePair[] a = new KeyValuePair[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Sends one request; body, when given, goes as XML of mediaType and params then go to the
     * query string.
     */
    protected final RESTOperation request(String method, boolean async, Object context, RESTCallback callback,
            String token, KeyValuePair[] params, LCCObject body, String mediaType) {
        String uri = uriBuilder.buildUri(pathParams, null);
        KeyValuePair[] headers = sign(method, uri, params, null);
        if ("GET".equals(method)) {
            return dispatcher.get(async, params, uri, headers, mediaType, token, context, callback);
        } else if ("DELETE".equals(method)) {
            return dispatcher.delete(async, params, uri, headers, mediaType, token, context, callback);
        } else if ("HEAD".equals(method)) {
            return dispatcher.head(async, params, uri, headers, mediaType, token, context, callback);
        } else if ("PUT".equals(method)) {
            return body != null ? dispatcher.put(async, body, params, uri, headers, mediaType, token, context, callback)
                    : dispatcher.put(async, params, uri, headers, mediaType, token, context, callback);
        }
        return body != null ? dispatcher.post(async, body, params, uri, headers, mediaType, token, context, callback)
                : dispatcher.post(async, params, uri, headers, mediaType, token, context, callback);
    }

    /**
     * GET with extra headers (such as Range).
     */
    protected final RESTOperation get(boolean async, Object context, RESTCallback callback, String token,
            KeyValuePair[] params, KeyValuePair[] extraHeaders, String mediaType) {
        String uri = uriBuilder.buildUri(pathParams, null);
        return dispatcher.get(async, params, uri, sign("GET", uri, params, extraHeaders), mediaType, token, context, callback);
    }

    /**
     * POST of length bytes of body, of type bodyType; params go to the query string.
     */
    protected final RESTOperation post(boolean async, Object context, RESTCallback callback, String token,
            KeyValuePair[] params, InputStream body, int length, String bodyType, String mediaType) {
        String uri = uriBuilder.buildUri(pathParams, null);
        return dispatcher.post(async, body, length, bodyType, params, uri, sign("POST", uri, params, null), mediaType,
                token, context, callback);
    }

    private KeyValuePair[] sign(String method, String uri, KeyValuePair[] params, KeyValuePair[] headers) {
        String auth = httpUtils.getAuthorizationHeader(method, uri, params, consumerKey, consumerSecret);
        return auth == null ? headers : join(headers, new KeyValuePair[] {new KeyValuePair("Authorization", auth)});
    }
}
