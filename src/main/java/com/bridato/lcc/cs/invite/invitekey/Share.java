/*
 * Builds the request that reads the share an invitation points to: a GET to
 * invite/{inviteKey}/share under the given server, with the invitation key filled into the path
 * and the PIN sent as the pin query parameter.
 */
package com.bridato.lcc.cs.invite.invitekey;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The share an invitation is for: GET of invite/{inviteKey}/share.
 */
public class Share extends RESTResource {

    public Share(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String inviteKey) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "invite/{inviteKey}/share", "inviteKey", inviteKey);
    }

    public final RESTOperation getShare(boolean async, Object context, RESTCallback callback, String token, String pin,
            String mediaType) {
        return request("GET", async, context, callback, token, pairs("pin", pin), null, mediaType);
    }
}
