/*
 * Chooses how many items one page of a list query should hold. A size set on the query itself
 * takes precedence. Otherwise the query's item-type string is matched against fixed groups, each
 * mapped to its own size getter on ApiConfigManager. A null query, a null type or an unmatched
 * type all fall back to the general page size.
 */
package com.bridato.syncdrive.android.model;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PageCountHelper {
    /**
     * The sole source of every fallback and per-category size. This class holds no other state, so
     * the single shared instance serves all callers.
     */
    private final ApiConfigManager configManager;

    @Inject
    public PageCountHelper(ApiConfigManager configManager) {
        this.configManager = configManager;
    }

    // The query's own page size if set, else the configured page size for its item type.
    public final int getPageCount(ListQueryDto iListQueryDto) {
        // A missing query gets the general size instead of failing.
        if (iListQueryDto == null) {
            return this.configManager.getPageSize();
        }
        // Only a positive size overrides, so 0 or a negative value falls through to the type-based
        // lookup.
        if (iListQueryDto.getPageSize() > 0) {
            return iListQueryDto.getPageSize();
        }
        // Guards the equals calls below, which would throw on a null type.
        if (iListQueryDto.getTypeOfItem() == null) {
            return this.configManager.getPageSize();
        }
        // Matching is exact and case-sensitive, so "MOVIE" gets the videos size while "movie"
        // reaches the final fallback.
        if (iListQueryDto.getTypeOfItem().equals("MOVIE") || iListQueryDto.getTypeOfItem().equals("COLLECTIONS") || iListQueryDto.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_COLLECTION")) {
            return this.configManager.getMyVideosPageSize();
        }
        if (iListQueryDto.getTypeOfItem().equals("PICTURE") || iListQueryDto.getTypeOfItem().equals("PICTURE_ITEM") || iListQueryDto.getTypeOfItem().equals("PICTURE_ALBUMS") || iListQueryDto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_ALBUM") || iListQueryDto.getTypeOfItem().equals("PICTURE_ITEM_FROM_PLAYLIST")) {
            return this.configManager.getMyPicturesPageSize();
        }
        // Gallery types deliberately share the pictures size with the group above.
        if (iListQueryDto.getTypeOfItem().equals("GALLERY") || iListQueryDto.getTypeOfItem().equals("GALLERY_ALBUMS") || iListQueryDto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
            return this.configManager.getMyPicturesPageSize();
        }
        // Album, artist, genre and playlist listings count as music and use the music size, not a
        // size of their own.
        if (iListQueryDto.getTypeOfItem().equals("SONG") || iListQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_ALBUM") || iListQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_ARTIST") || iListQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_GENRE") || iListQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_PLAYLIST") || iListQueryDto.getTypeOfItem().equals("ALBUMS") || iListQueryDto.getTypeOfItem().equals("ARTISTS") || iListQueryDto.getTypeOfItem().equals("GENRES") || iListQueryDto.getTypeOfItem().equals("PLAYLISTS") || iListQueryDto.getTypeOfItem().equals("PLAY_NOW_ITEM")) {
            return this.configManager.getMyMusicPageSize();
        }
        if (iListQueryDto.getTypeOfItem().equals("DOCUMENT")) {
            return this.configManager.getMyDocumentsPageSize();
        }
        if (iListQueryDto.getTypeOfItem().equals("RECENT")) {
            return this.configManager.getRecentlyUploadedPageSize();
        }
        if (iListQueryDto.getTypeOfItem().equals("ALL")) {
            return this.configManager.getBrowseAllFilesPageSize();
        }
        // Any type not listed above, such as "movie" in lower case, gets the general page size.
        return this.configManager.getPageSize();
    }
}
