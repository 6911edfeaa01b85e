/*
 * Builds the request that reads one share: a GET to shares/{shareUid} with the share id filled
 * into the path and the view argument sent as the view query parameter, with no request body.
 */
package com.bridato.lcc.cs.shares;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * One share: GET of shares/{shareUid}.
 */
public class ShareUid extends RESTResource {

    public ShareUid(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}", "shareUid", shareUid);
    }

    public final RESTOperation getShare(boolean async, Object context, RESTCallback callback, String token, String view,
            String mediaType) {
        return request("GET", async, context, callback, token, pairs("view", view), null, mediaType);
    }
}
