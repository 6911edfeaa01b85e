/*
 * Builds the request that replaces a share's notification settings: a PUT to
 * shares/{shareUid}/notifications with the share id filled into the path and a Notification model
 * sent as the request body, with no query parameters.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The notification settings of a share: PUT of shares/{shareUid}/notifications.
 */
public class Notifications extends RESTResource {

    public Notifications(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/notifications", "shareUid", shareUid);
    }

    public final RESTOperation updateNotifications(boolean async, Object context, RESTCallback callback, String token, Notification notification,
            String mediaType) {
        // The model goes in the body slot, the argument after the null query.
        return request("PUT", async, context, callback, token, null, notification, mediaType);
    }
}
