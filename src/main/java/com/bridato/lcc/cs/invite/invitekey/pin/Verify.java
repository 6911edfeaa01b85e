/*
 * Builds the request that checks an invitation's PIN: a POST to the invitation's pin/verify path,
 * with the invitation key filled into the path and the PIN sent as the pin parameter rather than
 * in a request body.
 */
package com.bridato.lcc.cs.invite.invitekey.pin;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Checks the PIN of an invitation: POST to invite/{inviteKey}/pin/verify.
 */
public class Verify extends RESTResource {

    public Verify(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String inviteKey) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "invite/{inviteKey}/pin/verify", "inviteKey", inviteKey);
    }

    public final RESTOperation verify(boolean async, Object context, RESTCallback callback, String token, String pin,
            String mediaType) {
        return request("POST", async, context, callback, token, pairs("pin", pin), null, mediaType);
    }
}
