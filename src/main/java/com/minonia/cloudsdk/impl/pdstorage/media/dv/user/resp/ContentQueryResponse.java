package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import com.minonia.containers.DescriptionItem;

/**
 * The Class ContentQueryResponse.
 */
public class ContentQueryResponse extends ContentResponse {

    /**
     * The Enum Location.
     */
    public enum Location {
        /**
         * The none.
         */
        NONE,
        /**
         * The sal.
         */
        SAL,
        /**
         * The account.
         */
        ACCOUNT,
        /**
         * The local.
         */
        LOCAL
    }

    /**
     * Where the content returned in the response is sourced from.
     * 
     */
    private Location location = Location.NONE;

    /**
     * Sets the location.
     * 
     * @param location The location
     */
    public final void setLocation(Location location) {
        // Accepts null, which replaces the NONE default.
        this.location = location;
    }

    /** The local copy of the content, when one was found. */
    private String localPath;

    /** The item the query was made for. */
    private DescriptionItem item;

    public final Location getLocation() {
        return location;
    }

    public final String getContentToken() {
        return getToken();
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final DescriptionItem getItem() {
        return item;
    }

    public final void setItem(DescriptionItem item) {
        this.item = item;
    }
}
