/*
 * Builds three requests on the members of one share at shares/{shareUid}/members: a PUT sending a
 * Members model as the body, a GET naming members through repeated uid parameters, and a POST
 * adding one member from name, value and role.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The members of a share: shares/{shareUid}/members.
 */
public class Members extends RESTResource {

    public Members(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/members", "shareUid", shareUid);
    }

    /**
     * The model type is written out in full because this class has the same simple name, Members.
     */
    public final RESTOperation updateMembers(boolean async, Object context, RESTCallback callback, String token, com.bridato.lcc.cs.model.Members members,
            String mediaType) {
        return request("PUT", async, context, callback, token, null, members, mediaType);
    }

    public final RESTOperation getMembers(boolean async, Object context, RESTCallback callback, String token, String[] memberUids,
            String mediaType) {
        return request("GET", async, context, callback, token, repeated("uid", memberUids), null, mediaType);
    }

    public final RESTOperation addMember(boolean async, Object context, RESTCallback callback, String token, String name, String value, String role,
            String mediaType) {
        return request("POST", async, context, callback, token, pairs("name", name, "value", value, "role", role), null, mediaType);
    }
}
