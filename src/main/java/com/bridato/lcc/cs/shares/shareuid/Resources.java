package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The resources of a share: shares/{shareUid}/resources.
 */
public class Resources extends RESTResource {

    public Resources(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String shareUid) {
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "shares/{shareUid}/resources", "shareUid", shareUid);
    }

    public final RESTOperation updateResources(boolean async, Object context, RESTCallback callback, String token, com.bridato.lcc.cs.model.Resources resources,
            String mediaType) {
        return request("PUT", async, context, callback, token, null, resources, mediaType);
    }

    /**
     * Reads a page of the share's resources: the one call of the factory's addResources, ShareManager.listResources,
     * hands it the fields, the cursor, the next page's cursor and the page size.
     */
    public final RESTOperation addResource(boolean async, Object context, RESTCallback callback, String token, String fields, String cursor, String filter, String count, String description,
            String mediaType) {
        return request("GET", async, context, callback, token, pairs("fields", fields, "cursor", cursor, "filter", filter, "count", count), null, mediaType);
    }

    public final RESTOperation deleteResources(boolean async, Object context, RESTCallback callback, String token, String[] resourceUids,
            String mediaType) {
        return request("DELETE", async, context, callback, token, repeated("uid", resourceUids), null, mediaType);
    }
}
