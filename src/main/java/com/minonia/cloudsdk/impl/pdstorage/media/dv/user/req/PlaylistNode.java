/*
 * Holds a list of playlist elements, a count and the playlist's own links; getTotalCount and
 * setTotalCount read and write the same count as getCount and setCount.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;

import java.util.List;

public class PlaylistNode {

    /**
     * Null until setElements is called; protected, so subclasses share it.
     */
    protected List<PlaylistElement> elements;

    /**
     * The total count of Elements in the entire container.
     */
    private int count = 0;

    public final void setElements(final List<PlaylistElement> elements) {
        this.elements = elements;
    }

    public final List<PlaylistElement> getElements() {
        return elements;
    }

    public final int getCount() {
        return this.count;
    }

    public final void resetCount(final int count) {
        this.count = 0;
    }

    /**
     * Narrows the long to int, so values past Integer.MAX_VALUE wrap to negative.
     */
    public final void setCount(final long count) {
        this.count = (int) count;
    }

    /** Links of the playlist itself, such as its cover. */
    private List<Link> links;

    /**
     * Null until setLinks is called.
     */
    public final List<Link> getLinks() { return links; }
    public final void setLinks(final List<Link> links) { this.links = links; }
    public final int getTotalCount() { return count; }
    public final void setTotalCount(final int totalCount) { this.count = totalCount; }
    public final void setTotalCount(final long totalCount) { setCount(totalCount); }
}
