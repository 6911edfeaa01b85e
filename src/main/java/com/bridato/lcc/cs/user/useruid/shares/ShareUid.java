/*
 * Builds the request that reads one share of a user: a GET to user/{userUid}/shares/{shareUid},
 * with both ids filled into the path template by name and no query parameters or body.
 */
package com.bridato.lcc.cs.user.useruid.shares;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * One share of a user: GET of user/{userUid}/shares/{shareUid}.
 */
public class ShareUid extends RESTResource {

    public ShareUid(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String shareUid) {
        // Each of the two placeholders is paired with its value by name.
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/shares/{shareUid}", "userUid", userUid, "shareUid", shareUid);
    }

    public final RESTOperation getShare(boolean async, Object context, RESTCallback callback, String token,
            String mediaType) {
        return request("GET", async, context, callback, token, null, null, mediaType);
    }
}
