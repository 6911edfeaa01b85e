/*
 * Declares the list queries that screens make for one item type T, plus a single-item detail
 * fetch. Every list method has the same shape: a ListQueryDto in, a ListGuiCallback that receives
 * a DescriptionContainer of T. None returns a value, so results and failures reach the caller only
 * through the callback, and ListGuiCallback.onError returns nothing, so an implementation cannot
 * learn whether the screen handled an error. Because this extends EndPoint, callers are expected
 * to call release() when they no longer want the answers.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.detail.DetailDescriptionItem;

/**
 * Lists of items, one method per kind of list; answers reach the callback, a page (the query's
 * start and end item) at a time.
 */
public interface DataEndPoint<T extends AbstractDescriptionItem> extends EndPoint {

    /**
     * The kind of list is chosen by which method is called, not by the query, so adding a kind
     * means adding a method here and in every implementation.
     */
    void getMovies(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getVideoFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getSongs(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getSongFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPictureFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getMonthTimelineImages(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getGalleryFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getMonthTimelineGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getMonthTimelineVideos(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getDocuments(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getDocumentFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getFiles(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getArtists(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getGenres(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPlaylists(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getCollections(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPictureAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getGalleryAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /**
     * These methods take no argument but the query, so whatever selects the album, artist, genre,
     * playlist or collection must travel inside the ListQueryDto.
     */
    void getSongsOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getSongsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getSongsOfGenre(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getSongsOfPlaylist(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getMoviesOfCollection(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPicturesOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getGalleryOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getAlbumsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getLastUploads(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getLastDownloads(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getRepositories(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    void getPlayNowItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /**
     * Same signature as the other list methods; the items listed depend wholly on the
     * implementation and the query.
     */
    void getSelectedItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /** One picture of a list, by position (start item). */
    void requestPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /** One picture of an album or playlist (the query's collection name), by position. */
    void requestPlaylistPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /** The details of one item. */
    void fetchItem(ItemQueryDto query, GuiCallback<DetailDescriptionItem> callback);

    /**
     * Implementations need only supply fetchItem; callers may use either name, and both stay in
     * step unless an implementation overrides this default.
     */
    default void getItemDetails(ItemQueryDto query, GuiCallback<DetailDescriptionItem> callback) {
        // Pure delegation: the same query and callback go through unchanged, so errors and results
        // arrive exactly as fetchItem reports them.
        fetchItem(query, callback);
    }
}
