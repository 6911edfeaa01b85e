package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Describes one playlist. The three uid lists start empty, but their setters store the given list
 * itself, so a null argument replaces them with null.
 */
public class PlaylistDefinition {

    /**
     * Playlist definition modified date
     */
    private Date modifiedDate;

    private String name;

    private String owner;

    private List<String> trackUids = new ArrayList<String>();

    private List<String> albumUids = new ArrayList<String>();

    private List<String> itemUids = new ArrayList<String>();

    /**
     * paths and extras have no default and stay null until set. owner, paths, sortKey and the uid
     * lists have setters but no getters here.
     */
    private List<Path> paths;

    private String playlistUid;

    private String sortKey;

    private Map<String,String> extras;

    public final Date getModifiedDate() {
        return modifiedDate;
    }

    public final void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPlaylistUid() {
        return playlistUid;
    }
    
    public final void setPlaylistUid(String playlistUid) {
        this.playlistUid = playlistUid;
    }

    public final void setOwner(final String owner) {
        this.owner = owner;
    }

    public final void setPaths(final List<Path> paths) {
        this.paths = paths;
    }

    public final void setSortKey(final String sortKey) {
        this.sortKey = sortKey;
    }

    public final void setTrackUids(List<String> trackUids) {
        this.trackUids = trackUids;
    }

    public final void setAlbumUids(List<String> albumUids) {
        this.albumUids = albumUids;
    }

    public final void setItemUids(List<String> itemUids) {
        this.itemUids = itemUids;
    }

    public final void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public final Map<String, String> getExtras() {
        return extras;
    }

}
