/*
 * Builds the request that asks the server to send an invitation's PIN: a POST to the invitation's
 * pin/send path, with the invitation key filled into the path and the destination given as the
 * address parameter, with no request body.
 */
package com.bridato.lcc.cs.invite.invitekey.pin;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Has the PIN of an invitation sent: POST to invite/{inviteKey}/pin/send.
 */
public class Send extends RESTResource {

    public Send(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String inviteKey) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "invite/{inviteKey}/pin/send", "inviteKey", inviteKey);
    }

    public final RESTOperation send(boolean async, Object context, RESTCallback callback, String token, String address,
            String mediaType) {
        return request("POST", async, context, callback, token, pairs("address", address), null, mediaType);
    }
}
