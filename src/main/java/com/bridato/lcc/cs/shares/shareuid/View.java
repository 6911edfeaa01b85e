/*
 * Builds the request that reads the view of one share: a GET to shares/{shareUid}/view with the
 * share id filled into the path, and neither query parameters nor a body, so only the token and
 * share id vary.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The view of a share: GET of shares/{shareUid}/view.
 */
public class View extends RESTResource {

    public View(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/view", "shareUid", shareUid);
    }

    public final RESTOperation view(boolean async, Object context, RESTCallback callback, String token,
            String mediaType) {
        return request("GET", async, context, callback, token, null, null, mediaType);
    }
}
