/*
 * Builds the request for the full content of a repository: a GET to the repository's fullsync path
 * with the user id and repository filled into the template, and a cursor sent as the only query
 * parameter.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The whole content of a repository: GET of user/{userUid}/repository/{repository}/fullsync.
 */
public class Fullsync extends RESTResource {

    public Fullsync(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String repository) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/repository/{repository}/fullsync",
                "userUid", userUid, "repository", repository);
    }

    public final RESTOperation getFullsync(boolean async, Object context, RESTCallback callback, String token, String cursor,
            String mediaType) {
        // The cursor is the only input that varies besides the token.
        return request("GET", async, context, callback, token, pairs("cursor", cursor), null, mediaType);
    }
}
