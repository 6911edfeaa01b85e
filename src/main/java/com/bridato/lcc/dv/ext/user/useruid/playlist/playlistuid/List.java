/*
 * Builds the request for a page of a playlist's elements: a GET to the playlist's list path with
 * the user and playlist ids filled in, and filter, start, count and sort sent as query parameters.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The elements of a playlist: GET, one page at a time.
 */
public class List extends RESTResource {

    public List(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String playlistUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/playlist/{playlistUid}/list", "userUid", userUid, "playlistUid", playlistUid);
    }

    public final RESTOperation list(boolean async, Object context, RESTCallback callback, String token, String filter, String start, String count, String sort,
            String mediaType) {
        // start and count are strings, so the caller turns page offsets into text.
        return request("GET", async, context, callback, token, pairs("filter", filter, "start", start, "count", count, "sort", sort), null, mediaType);
    }
}
