/*
 * Holds one playlist definition: its uid, name, owner, type, dates, the track, album and item uids
 * it groups, its paths, and free-form extras and attributes. Every field is set and read on its
 * own; no method checks or links one field to another. Getters return the stored objects
 * themselves, so a caller that changes a returned list changes this definition too.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlaylistDefinition {

    /**
     * Playlist definition modified date
     */
    private Date modifiedDate;

    private String name;

    private String owner;

    /**
     * The uid lists start empty rather than null, but their setters store whatever list is passed,
     * null included.
     */
    private List<String> trackUids = new ArrayList<String>();

    private List<String> albumUids = new ArrayList<String>();

    private List<String> itemUids = new ArrayList<String>();

    /**
     * Null until setPaths is called, unlike the uid lists.
     */
    private List<Path> paths;

    private String playlistUid;

    private String sortKey;

    /**
     * Null until setExtras; getExtras returns this same map.
     */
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

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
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

    // Fields the model's playlist parser fills besides the ones above.
    private String uid;
    private String type;
    private String email;
    private Date creationDate;
    /**
     * A count held as a String; nothing here parses or checks it.
     */
    private String validPathCount;
    private Map<String, String> attributes;
    /** Per path: the repository, the path inside it, and the path as the service sent it. */
    private List<String> repositories = new ArrayList<String>();
    /**
     * Like repositories, this starts empty; the three per-path lists are set independently, so
     * nothing here keeps their lengths equal to each other or to getPaths.
     */
    private List<String> relativePaths = new ArrayList<String>();
    private List<String> repositoryPaths = new ArrayList<String>();

    /**
     * Null when setPaths was never called, so callers must check before iterating.
     */
    public final List<Path> getPaths() { return paths; }
    public final String getUid() { return uid; }
    public final void setUid(String uid) { this.uid = uid; }
    public final String getType() { return type; }
    public final void setType(String type) { this.type = type; }
    public final String getEmail() { return email; }
    public final void setEmail(String email) { this.email = email; }
    public final Date getCreationDate() { return creationDate; }
    public final void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public final String getValidPathCount() { return validPathCount; }
    public final void setValidPathCount(String validPathCount) { this.validPathCount = validPathCount; }
    /**
     * Null until setAttributes, unlike the per-path lists, which start empty.
     */
    public final Map<String, String> getAttributes() { return attributes; }
    public final void setAttributes(Map<String, String> attributes) { this.attributes = attributes; }
    /**
     * getPrimaryValues returns this same list, so a change made through either view shows in the
     * other.
     */
    public final List<String> getRepositories() { return repositories; }
    public final void setRepositories(List<String> repositories) { this.repositories = repositories; }
    /**
     * Shared with getSecondaryValues in the same way.
     */
    public final List<String> getRelativePaths() { return relativePaths; }
    public final void setRelativePaths(List<String> relativePaths) { this.relativePaths = relativePaths; }
    public final List<String> getRepositoryPaths() { return repositoryPaths; }
    public final void setRepositoryPaths(List<String> repositoryPaths) { this.repositoryPaths = repositoryPaths; }

    /** The repository of each path, in the order of getPaths. */
    public final List<String> getPrimaryValues() { return repositories; }

    /** The path inside its repository of each path, in the order of getPaths. */
    public final List<String> getSecondaryValues() { return relativePaths; }
}
