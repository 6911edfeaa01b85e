package com.bridato.lcc.osg.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

import java.io.InputStream;

/**
 * The objects of a user: POST of a file's bytes to user/{userUid}/objects stores a new object.
 */
public class Objects extends RESTResource {

    public Objects(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String userUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "user/{userUid}/objects", "userUid", userUid);
    }

    /**
     * @param size the size announced for the object (decimal), length the bytes sent now
     */
    public final RESTOperation upload(boolean async, Object context, RESTCallback callback, String token,
            InputStream body, int length, String name, String size, String checksum, String mediaType) {
        return post(async, context, callback, token, pairs("name", name, "size", size, "checksum", checksum), body, length,
                "application/octet-stream", mediaType);
    }
}
