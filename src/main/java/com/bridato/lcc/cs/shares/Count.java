/*
 * Builds the request for the number of shares that match a filter: a GET to shares/count under the
 * given server with no path placeholders, sending userUid, filter, since, until and type as query
 * parameters.
 */
package com.bridato.lcc.cs.shares;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Counts the shares that match the filters: GET of shares/count.
 */
public class Count extends RESTResource {

    public Count(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/count");
    }

    public final RESTOperation getCount(boolean async, Object context, RESTCallback callback, String token, String userUid, String filter, String since, String until, String type,
            String mediaType) {
        // since and until are passed as strings, so the caller formats the dates.
        return request("GET", async, context, callback, token, pairs("userUid", userUid, "filter", filter, "since", since, "until", until, "type", type), null, mediaType);
    }
}
