package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.Map;

/**
 * One entry in a playlist. Unset text fields differ in default: title, artist, album and genre
 * start null, note and credits start "", and sortOrder starts "NONE".
 */
public class PlaylistElement {


    /**
     * collections struct parameters 
     */
    private String title;
    private String subtitle;
    private String thumbnailUrl;
    /**
     * Boxed, so null means no duration was set, which is distinct from 0.
     */
    private Long duration;
    private String source;
    private boolean selected;
    private int index;
    private String artist;
    private String album;
    private String genre;
    private String note = "";
    private Path path ;
    private String credits = "";
    private String copyright = "";
    private String sortOrder = "NONE";
    private String coverUrl = null;
    private String sharedBy = "";

    private String mimeType;
    private boolean playable;

    protected Map<String,String> extras;
    
    /**
     * Starts with a Path over the empty string, so getPath is non-null until setPath stores
     * something else, null included.
     */
    public PlaylistElement(){
        path = new Path("");
        
    }
    
    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public final void setSource(final String source) {
        this.source = source;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String file) {
        this.thumbnailUrl = file;
    }

    public final Long getDuration() {
        return duration;
    }

    public final void setDuration(Long duration) {
        this.duration = duration;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final void setArtist(final String artist) {
        this.artist = artist;
    }

    public final void setAlbum(final String album) {
        this.album = album;
    }

    public final void setGenre(final String genre) {
        this.genre = genre;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(final String note) {
        this.note = note;
    }
    
    public final Path getPath() {
        return path;
    }

    public final void setPath(final Path path) {
        this.path = path;
    }

    public final String getCredits() {
        return credits;
    }

    public final void setCredits(final String credits) {
        this.credits = credits;
    }

    public final String getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(final String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public final Map<String, String> getExtras() {
        return extras;
    }

    public final void setCoverUrl(final String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final boolean isPlayable() {
        return playable;
    }

    public final void setPlayable(final boolean playable) {
        this.playable = playable;
    }

}
