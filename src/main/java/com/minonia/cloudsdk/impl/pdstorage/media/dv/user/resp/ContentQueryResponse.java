package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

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
        // Accepts null, which replaces the NONE default; the class has no getter for location.
        this.location = location;
    }
}
