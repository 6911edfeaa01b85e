/*
 * Builds the request that changes a playlist in one call: a POST to the playlist's simpleUpdate
 * path with the user and playlist ids filled in, and its action, contacts, repository paths and
 * settings all sent as parameters rather than a body.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * Changes a playlist's name, type, members and paths: POST of form fields.
 */
public class SimpleUpdate extends RESTResource {

    public SimpleUpdate(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid, String playlistUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/playlist/{playlistUid}/simpleUpdate", "userUid", userUid, "playlistUid", playlistUid);
    }

    public final RESTOperation update(boolean async, Object context, RESTCallback callback, String token, String action, String[] emails, String[] msisdns, String[] repositoryPaths, String[] attributedRepositoryPaths, String count, String name, String type,
            String mediaType) {
        // The parts are handed to join in this order: action first, then the four repeated lists,
        // then count, name and type.
        return request("POST", async, context, callback, token, join(pairs("action", action), repeated("email", emails), repeated("msisdn", msisdns), repeated("repositoryPath", repositoryPaths), repeated("attributedRepositoryPath", attributedRepositoryPaths), pairs("count", count, "name", name, "type", type)), null, mediaType);
    }
}
