/*
 * Holds one element of a playlist: display data such as title, artist and thumbnail, its location
 * as a Path plus folder, file name, repository and uri, and content details such as size, mime
 * type, permissions and links. Each field is set and read on its own; no method derives one field
 * from another. Some getters read fields named differently from their setters, so getId, getName
 * and getParentPath return what setContentId, setFileName and setFolderPath stored.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import java.util.List;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.Map;

public class PlaylistElement {


    /**
     * collections struct parameters 
     */
    private String title;
    private String subtitle;
    private String thumbnailUrl;
    /**
     * Boxed, so it is null until setDuration is called; unboxing that null getter result into a
     * long throws NullPointerException.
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
    /**
     * Defaults to false until setPlayable is called.
     */
    private boolean playable;

    /**
     * Null until setExtras; protected, so subclasses read the same map.
     */
    protected Map<String,String> extras;
    
    public PlaylistElement(){
        // Starts as an empty Path instead of null: its getLength is 0 and its getFilePath returns
        // null, because the text holds neither "path=" nor "uri=".
        path = new Path("");
        
    }
    
    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public final void setSource(final String source) {
        this.source = source;
    }

    /**
     * Returns null until setTitle is called; title has no default, unlike note.
     */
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

    /**
     * Null is accepted and restores the unset state.
     */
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
    
    /**
     * Not null unless setPath(null) was called, because the constructor fills it.
     */
    public final Path getPath() {
        return path;
    }

    /**
     * Accepts null, which then replaces the constructor's empty Path.
     */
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

    // Fields the model's playlist parser fills besides the ones above.
    private String userId;
    private String clientId;
    private String locale;
    private String contentId;
    private String fileName;
    private String folderPath;
    private String repository;
    private String contentToken;
    private String uri;
    private String extension;
    private String contentPermissions;
    private String contentPermissionsDetail;
    private boolean ciComplete;
    private boolean favorite;
    private boolean flag;
    /**
     * Starts at 0 and stays so unless setSize is called.
     */
    private long size;
    private String playlistUid;
    /**
     * Links and attributes start null, unlike note and credits, and their setters store the
     * caller's own list and map.
     */
    private List<Link> links;
    private Map<String, String> attributes;

    public final String getUserId() { return userId; }
    public final void setUserId(String userId) { this.userId = userId; }
    public final String getClientId() { return clientId; }
    public final void setClientId(String clientId) { this.clientId = clientId; }
    public final String getLocale() { return locale; }
    public final void setLocale(String locale) { this.locale = locale; }
    /** The content id of the element. */
    public final String getId() { return contentId; }
    public final void setContentId(String contentId) { this.contentId = contentId; }
    /** The file name of the element. */
    public final String getName() { return fileName; }
    public final void setFileName(String fileName) { this.fileName = fileName; }
    /** The folder that holds the element. */
    public final String getParentPath() { return folderPath; }
    public final void setFolderPath(String folderPath) { this.folderPath = folderPath; }
    public final String getRepository() { return repository; }
    /**
     * The repository name as plain text, held apart from path; nothing here derives it from the
     * Path.
     */
    public final void setRepository(String repository) { this.repository = repository; }
    public final String getContentToken() { return contentToken; }
    public final void setContentToken(String contentToken) { this.contentToken = contentToken; }
    public final String getUri() { return uri; }
    public final void setUri(String uri) { this.uri = uri; }
    public final String getExtension() { return extension; }
    public final void setExtension(String extension) { this.extension = extension; }
    public final String getContentPermissions() { return contentPermissions; }
    public final void setContentPermissions(String value) { this.contentPermissions = value; }
    public final String getContentPermissionsDetail() { return contentPermissionsDetail; }
    public final void setContentPermissionsDetail(String value) { this.contentPermissionsDetail = value; }
    /**
     * Stays false until setCiComplete gets text equal to "true" ignoring case; "yes", "1" or null
     * all set it back to false.
     */
    public final boolean isCiComplete() { return ciComplete; }
    /** Takes the service's text: "true" (in any case) marks the element complete. */
    public final void setCiComplete(String ciComplete) { this.ciComplete = Boolean.parseBoolean(ciComplete); }
    public final boolean isFavorite() { return favorite; }
    public final void setFavorite(boolean favorite) { this.favorite = favorite; }
    public final boolean isFlag() { return flag; }
    public final void setFlag(boolean flag) { this.flag = flag; }
    /**
     * Returns a primitive, so there is no unset marker besides 0.
     */
    public final long getSize() { return size; }
    public final void setSize(long size) { this.size = size; }
    public final String getPlaylistUid() { return playlistUid; }
    public final void setPlaylistUid(String playlistUid) { this.playlistUid = playlistUid; }
    public final List<Link> getLinks() { return links; }
    public final void setLinks(List<Link> links) { this.links = links; }
    public final Map<String, String> getAttributes() { return attributes; }
    public final void setAttributes(Map<String, String> attributes) { this.attributes = attributes; }
}
