/*
 * Builds the request that trades a refresh token for a new token: a POST to the auth/refresh path
 * under the given server, with the refresh token sent as the refresh_token parameter and no
 * request body.
 */
package com.bridato.lcc.cs.auth;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Trades a refresh token for a new token: POST to auth/refresh.
 */
public class Refresh extends RESTResource {

    public Refresh(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "auth/refresh");
    }

    public final RESTOperation refresh(boolean async, Object context, RESTCallback callback, String token, String refreshToken,
            String mediaType) {
        // The token argument takes the same slot as in every other resource request, next to the
        // refresh_token pair.
        return request("POST", async, context, callback, token, pairs("refresh_token", refreshToken), null, mediaType);
    }
}
