/*
 * Builds the request for files of a repository picked by path: a GET to the repository's file path
 * with the user id and repository filled in, several paths sent as repeated path parameters, plus
 * safe, conflictSolve and fields.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Files of a repository by path: GET of user/{userUid}/repository/{repository}/file.
 */
public class File extends RESTResource {

    public File(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String repository) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/repository/{repository}/file",
                "userUid", userUid, "repository", repository);
    }

    public final RESTOperation getFiles(boolean async, Object context, RESTCallback callback, String token, String[] paths, String safe, String conflictSolve, String fields,
            String mediaType) {
        // The path parameters come first in the query, then safe, conflictSolve and fields, in the
        // order handed to join.
        return request("GET", async, context, callback, token, join(repeated("path", paths), pairs("safe", safe, "conflictSolve", conflictSolve, "fields", fields)), null, mediaType);
    }
}
