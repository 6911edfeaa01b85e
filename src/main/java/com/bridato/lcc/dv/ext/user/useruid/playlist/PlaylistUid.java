/*
 * Builds the request that deletes one playlist of a user: a DELETE to
 * user/{userUid}/playlist/{playlistUid} with both ids filled into the path template and no query
 * parameters or body, so the path alone names what is removed.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * One playlist of a user: DELETE removes it.
 */
public class PlaylistUid extends RESTResource {

    public PlaylistUid(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String playlistUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/playlist/{playlistUid}", "userUid", userUid, "playlistUid", playlistUid);
    }

    public final RESTOperation delete(boolean async, Object context, RESTCallback callback, String token,
            String mediaType) {
        return request("DELETE", async, context, callback, token, null, null, mediaType);
    }
}
