package com.bridato.syncdrive.android.model.homescreen.engine;

/**
 * Which sections the home screen shows (visible) and which kinds of content it counts and loads
 * (enabled).
 */
public interface DataSet {

    boolean isAlbumsVisible();

    boolean isPlaylistsVisible();

    boolean isSharesVisible();

    boolean isGroupspacesVisible();

    boolean isTimelineVisible();

    boolean isDocumentsVisible();

    boolean isMusicVisible();

    boolean isImagesVisible();

    boolean isVideosVisible();

    boolean isOfflineVisible();

    boolean isSearchVisible();

    boolean isAlbumsEnabled();

    boolean isPlaylistsEnabled();

    boolean isSharesEnabled();

    boolean isGroupspacesEnabled();

    boolean isContactsEnabled();

    boolean isCallLogsEnabled();

    boolean isMessagesEnabled();

    boolean isImagesEnabled();

    boolean isVideosEnabled();

    boolean isMusicEnabled();

    boolean isDocumentsEnabled();

    void setImagesVisible(boolean imagesVisible);

    void setVideosVisible(boolean videosVisible);

    /** The configured home values the data set has none of yet (null until set). */
    boolean needsPrimaryValue();

    void setPrimaryValue(String primaryValue);

    boolean needsSecondaryValue();

    void setSecondaryValue(String secondaryValue);
}
