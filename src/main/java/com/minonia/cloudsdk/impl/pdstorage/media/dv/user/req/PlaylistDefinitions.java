/*
 * Holds a list of playlist definitions and a count, with a second set of accessor names that read
 * and write the same two fields.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import java.util.List;

public class PlaylistDefinitions {

    private List<PlaylistDefinition> playlists;    
    
    private int count = 0;

    /**
     * Null until a list is set.
     */
    public final List<PlaylistDefinition> getPlaylists() {
        return playlists;
    }

    public final void setPlaylists(final List<PlaylistDefinition> playlists) {
        this.playlists = playlists;
    }

    public final int getCount() {
        return count;
    }

    public final void resetCount(final int count) {
        this.count = 0;
    }

    /**
     * Narrows the long to int: 2147483648 becomes -2147483648, while values within int range are
     * kept.
     */
    public final void setCount(final long count) {
        this.count = (int) count;
    }

    /** The definitions and their total count, under the names the model's parser uses. */
    public final List<PlaylistDefinition> getDefinitions() { return playlists; }
    public final void setDefinitions(final List<PlaylistDefinition> definitions) { this.playlists = definitions; }
    public final int getTotalCount() { return count; }
    public final void setTotalCount(final int totalCount) { this.count = totalCount; }
    /**
     * Goes through setCount, so the same narrowing applies.
     */
    public final void setTotalCount(final long totalCount) { setCount(totalCount); }
}
