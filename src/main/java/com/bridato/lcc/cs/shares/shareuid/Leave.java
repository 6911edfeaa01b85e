/*
 * Builds the request that leaves a share: a POST to the share's leave path with the share id
 * filled in and neither query parameters nor a body, so only the token and the share id identify
 * the action.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Leaves a share: POST to shares/{shareUid}/leave.
 */
public class Leave extends RESTResource {

    public Leave(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/leave", "shareUid", shareUid);
    }

    public final RESTOperation leave(boolean async, Object context, RESTCallback callback, String token,
            String mediaType) {
        return request("POST", async, context, callback, token, null, null, mediaType);
    }
}
