/*
 * Builds the request that creates a share owned by a user: a POST to user/{userUid}/shares with
 * the user id filled into the path and the Share model sent as the request body, with no query
 * parameters.
 */
package com.bridato.lcc.cs.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.model.Share;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The shares a user owns: POST to user/{userUid}/shares creates one.
 */
public class Shares extends RESTResource {

    public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/shares", "userUid", userUid);
    }

    public final RESTOperation createShare(boolean async, Object context, RESTCallback callback, String token, Share share,
            String mediaType) {
        return request("POST", async, context, callback, token, null, share, mediaType);
    }
}
