/*
 * Wraps one search query string; equality and printing both use that string.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import java.io.Serializable;

public class SearchQueryItem implements Serializable {

    private static final long serialVersionUID = 7174319327498165466L;
    
    private String mQuery = "";

    public SearchQueryItem(){}

    public SearchQueryItem(String query) {
        mQuery = query;
    }

    public void setQuery(final String query) {
        this.mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public String toString() {
        return mQuery;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SearchQueryItem)) {
            return false;
        }
        SearchQueryItem castOther = (SearchQueryItem) other;
        // Compares with the other item's toString, which is its query text.
        if (mQuery.equals(castOther.toString())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Every instance hashes to -1, so equal items always share a hash code, as hash-based
        // collections require.
        return -1;
    }
}
