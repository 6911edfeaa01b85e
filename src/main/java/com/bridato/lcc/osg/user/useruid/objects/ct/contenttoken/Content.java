/*
 * Fetches the bytes of one stored object, addressed by userUid and contentToken in the path. The
 * GET carries no query parameters, and token, context and media type pass straight to get.
 */
package com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The bytes of a stored object: GET of user/{userUid}/objects/ct/{contentToken}/content.
 */
public class Content extends RESTResource {

    public Content(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String contentToken, String userUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/objects/ct/{contentToken}/content",
                "userUid", userUid, "contentToken", contentToken);
    }

    /**
     * @param range the Range header value, or null for the whole content
     */
    public final RESTOperation createOperation(boolean async, Object context, RESTCallback callback, String token,
            String range, String mediaType) {
        // A null range adds no header, so the whole content is requested. Otherwise exactly one
        // Range header is sent; for example, "bytes=0-1023" asks for the first 1024 bytes.
        KeyValuePair[] headers = range == null ? null : new KeyValuePair[] {new KeyValuePair("Range", range)};
        return get(async, context, callback, token, null, headers, mediaType);
    }
}
