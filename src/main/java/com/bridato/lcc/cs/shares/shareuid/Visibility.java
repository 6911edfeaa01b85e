/*
 * Builds the request that sets who can see a share: a PUT to shares/{shareUid}/visibility with the
 * share id filled into the path and the new setting sent as the visibility query parameter instead
 * of a body.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Sets who sees a share: PUT to shares/{shareUid}/visibility.
 */
public class Visibility extends RESTResource {

    public Visibility(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/visibility", "shareUid", shareUid);
    }

    public final RESTOperation setVisibility(boolean async, Object context, RESTCallback callback, String token, String visibility,
            String mediaType) {
        return request("PUT", async, context, callback, token, pairs("visibility", visibility), null, mediaType);
    }
}
