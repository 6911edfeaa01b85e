/*
 * Builds the request for the changes made in a repository: a GET to
 * user/{userUid}/repository/{repository}/changes with the user id and repository filled into the
 * path, and versionUid, start and count sent as query parameters.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The changes of a repository since a version: GET of user/{userUid}/repository/{repository}/changes.
 */
public class Changes extends RESTResource {

    public Changes(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String repository) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/repository/{repository}/changes",
                "userUid", userUid, "repository", repository);
    }

    public final RESTOperation getChanges(boolean async, Object context, RESTCallback callback, String token, String versionUid, String start, String count,
            String mediaType) {
        // start and count page through the changes after versionUid; all three are strings.
        return request("GET", async, context, callback, token, pairs("versionUid", versionUid, "start", start, "count", count), null, mediaType);
    }
}
