/*
 * Holds home screen settings as package-private flags that all start true. One group says which
 * sections are shown; the other says which kinds of content are counted and loaded. The getters
 * and setters are final and only read or write one field. Code in the same package can also set
 * the fields directly. Two optional string values start as null, and each needs method reports
 * true until its setter stores a non-null value.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

public class DefaultDataSet implements DataSet {
	
	/**
	 * Section visibility flags; each getter below returns one of them unchanged.
	 */
	boolean albumsVisible = true;
	boolean playlistsVisible = true;
	boolean sharesVisible = true;
	boolean groupspacesVisible = true; 
	boolean timelineVisible = true;
	boolean documentsVisible = true;
	boolean musicVisible = true;
	boolean imagesVisible = true;
	boolean videosVisible = true;
	boolean spareVisible = true;
	boolean offlineVisible = true;
	boolean searchVisible = true;
	/**
	 * Both start null; the matching needs method reports true until a non-null value is stored,
	 * and true again after null is set.
	 */
	String primaryValue;
	String secondaryValue;

	@Override
	public final boolean isAlbumsVisible() {
		return albumsVisible;
	}

	@Override
	public final boolean isPlaylistsVisible() { 
		return playlistsVisible;
	}

	@Override
	public final boolean isSharesVisible() {
		return sharesVisible;
	}
	
    @Override
    public final boolean isGroupspacesVisible() {
        return groupspacesVisible;
    }

	@Override
	public final boolean isTimelineVisible() {
		return timelineVisible;
	}

	@Override
	public final boolean isDocumentsVisible() {
		return documentsVisible;
	}

	@Override
	public final boolean isMusicVisible() {
		return musicVisible;
	}

	@Override
	public final boolean isImagesVisible() {
		return imagesVisible;
	}

	@Override
	public final boolean isVideosVisible() {
		return videosVisible;
	}

	@Override
	public final boolean isOfflineVisible() {
		return offlineVisible;
	}

	@Override
	public final boolean isSearchVisible() {
		return searchVisible;
	}

	/**
	 * Setters exist here only for music, images, videos, offline and search; the other section
	 * flags change only through direct field access.
	 */
	public final void setMusicVisible(boolean musicVisible) {
		this.musicVisible = musicVisible;
	}

	@Override
	public final void setImagesVisible(boolean imagesVisible) {
		this.imagesVisible = imagesVisible;
	}

	@Override
	public final void setVideosVisible(boolean videosVisible) {
		this.videosVisible = videosVisible;
	}

	public final void setOfflineVisible(boolean offlineVisible) {
		this.offlineVisible = offlineVisible;
	}

	public final void setSearchVisible(boolean searchVisible) {
		this.searchVisible = searchVisible;
	}

	// Kinds of content counted and loaded; Engine.applyClassSettings may turn them off.
	boolean contacts = true;
	boolean calls = true;
	boolean messages = true;
	boolean shares = true;
	boolean albums = true;
	boolean playlists = true;
	boolean photos = true;
	boolean videos = true;
	boolean music = true;
	boolean documents = true;
	boolean groupspaces = true;

	@Override
	public final boolean isAlbumsEnabled() {
		return albums;
	}

	@Override
	public final boolean isPlaylistsEnabled() {
		return playlists;
	}

	@Override
	public final boolean isSharesEnabled() {
		return shares;
	}

	@Override
	public final boolean isGroupspacesEnabled() {
		return groupspaces;
	}

	@Override
	public final boolean isContactsEnabled() {
		return contacts;
	}

	/**
	 * Call logs map to the calls field, and images below map to photos, so getter and field names
	 * differ.
	 */
	@Override
	public final boolean isCallLogsEnabled() {
		return calls;
	}

	@Override
	public final boolean isMessagesEnabled() {
		return messages;
	}

	@Override
	public final boolean isImagesEnabled() {
		return photos;
	}

	@Override
	public final boolean isVideosEnabled() {
		return videos;
	}

	@Override
	public final boolean isMusicEnabled() {
		return music;
	}

	@Override
	public final boolean isDocumentsEnabled() {
		return documents;
	}

	@Override
	public final boolean needsPrimaryValue() {
		// Only null counts as missing; an empty string counts as a value.
		return primaryValue == null;
	}

	@Override
	public final void setPrimaryValue(String primaryValue) {
		this.primaryValue = primaryValue;
	}

	@Override
	public final boolean needsSecondaryValue() {
		return secondaryValue == null;
	}

	@Override
	public final void setSecondaryValue(String secondaryValue) {
		this.secondaryValue = secondaryValue;
	}
}
