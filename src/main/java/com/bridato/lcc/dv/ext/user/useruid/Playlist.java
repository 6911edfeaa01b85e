/*
 * Builds two requests on a user's playlists at user/{userUid}/playlist with the user id filled in:
 * a POST that sends a PlaylistDefinition as the body, and a GET that filters and pages them
 * through query parameters.
 */
package com.bridato.lcc.dv.ext.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.dv.ext.model.PlaylistDefinition;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The playlists of a user: POST creates one, GET queries them.
 */
public class Playlist extends RESTResource {

    public Playlist(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/playlist", "userUid", userUid);
    }

    public final RESTOperation create(boolean async, Object context, RESTCallback callback, String token, PlaylistDefinition definition,
            String mediaType) {
        return request("POST", async, context, callback, token, null, definition, mediaType);
    }

    public final RESTOperation query(boolean async, Object context, RESTCallback callback, String token, String filter, String start, String count, String expired, String isPublic, String sort,
            String mediaType) {
        // The isPublic argument goes out under the name public, a Java keyword that cannot be a
        // parameter name; start and count pick the page.
        return request("GET", async, context, callback, token, pairs("filter", filter, "start", start, "count", count, "expired", expired, "public", isPublic, "sort", sort), null, mediaType);
    }
}
