/*
 * Reads the messages of one user, whose userUid fills the path api/user/{userUid}/messenger. Each
 * createOperation call builds a GET whose query joins the filters with sortKey, sortOrder, offset
 * and limit. The async flag, context, callback, token and media type pass straight to request.
 */
package com.bridato.lcc.nm.api.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The messages of a user: GET of api/user/{userUid}/messenger, filtered, sorted and paged.
 */
public class Messenger extends RESTResource {

    public Messenger(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "api/user/{userUid}/messenger", "userUid", userUid);
    }

    public final RESTOperation createOperation(boolean async, Object context, RESTCallback callback, String token,
            String[] filters, String sortKey, String sortOrder, String offset, String limit, String mediaType) {
        return request("GET", async, context, callback, token, join(repeated("filter", filters),
                pairs("sortKey", sortKey, "sortOrder", sortOrder, "offset", offset, "limit", limit)), null, mediaType);
    }
}
