/*
 * Sends a sign-in request to the "auth" resource on the given server. authenticate makes a POST
 * through the inherited request method, passing the credential pairs, the caller's async flag,
 * context, token, callback and media type, and returns the RESTOperation for that request.
 */
package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Signs a user in at the auth resource: POST of the credentials as form fields.
 */
public class Auth extends RESTResource {

    public Auth(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "auth");
    }

    public final RESTOperation authenticate(boolean async, Object context, RESTCallback callback, String token, String username, String password, String grantType, String clientId,
            String mediaType) {
        return request("POST", async, context, callback, token, pairs("username", username, "password", password, "grant_type", grantType, "client_id", clientId), null, mediaType);
    }
}
