/*
 * Serves the cloud lists, item details and deletes to the GUI. Every list getter runs through one
 * private query step, which records the callback, asks the file controller, and delivers at once
 * any container the controller returns directly; answers produced later reach the callback the
 * controller was handed. fetchItem runs the detail lookup on a background task and checks for
 * cancellation before it answers. Deletes are handed to task classes and their callbacks are not
 * recorded. Recorded callbacks sit in one shared list, guarded by its own lock, until release
 * cancels and forgets them.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.DeleteGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.DeleteAsyncTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.DeletePlaylistTask;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The cloud's lists, through the file controller, which routes each query by its type of item to
 * the files, summary, playlist or repository queue. One instance per screen: release cancels the
 * callbacks it was given, so late answers are dropped.
 */
public class RemoteDataEndPointImpl implements RemoteDataEndPoint {

    private final Log log;

    private final FileController fileController;

    /**
     * Holds both GuiCallback and ListGuiCallback objects, hence the Object type; each entry
     * appears at most once, and the list itself is the lock for every access.
     */
    private final List<Object> callbacks = new ArrayList<Object>();

    private final PlaylistDefinitionManager playlistDefinitionManager;

    /**
     * Used only when deleting playlists, where it is handed on together with the playlist
     * definition manager.
     */
    private final ListCacheManager listCacheManager;

    @Inject
    public RemoteDataEndPointImpl(Log log, FileController fileController,
            PlaylistDefinitionManager playlistDefinitionManager, ListCacheManager listCacheManager) {
        this.log = log;
        this.fileController = fileController;
        this.playlistDefinitionManager = playlistDefinitionManager;
        this.listCacheManager = listCacheManager;
    }

    /**
     * Adds the callback once: null is skipped, and one already held, by equals, is not added
     * again. Calls from several threads are serialized by the list's lock.
     */
    private void remember(Object callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /** A container the controller has at once (cached first page, direct query) goes out first. */
    private void query(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // Recorded before the controller is asked, so a release on another thread while queryItems
        // runs still cancels this callback.
        remember(callback);
        // The controller receives the callback as well, for answers it produces later; a null
        // return means any answer arrives only through the callback.
        DescriptionContainer<DescriptionItem> container = fileController.queryItems(query, callback);
        // Delivered only when there is a callback and it was not cancelled meanwhile, for example
        // by a release during queryItems; with a null callback a direct container is simply
        // dropped here.
        if (container != null && callback != null && !callback.isCancelled()) {
            callback.onSuccess(container);
        }
    }

    /**
     * Each list getter below passes its arguments unchanged to query: the kind of list is carried
     * by the query itself, not by the method called, so any getter given the same query gets the
     * same answer.
     */
    @Override
    public final void getMovies(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getVideoFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongs(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPictureFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getMonthTimelineImages(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getGalleryFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getMonthTimelineGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getMonthTimelineVideos(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getDocuments(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getDocumentFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getFiles(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getArtists(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getGenres(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPlaylists(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getCollections(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPictureAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getGalleryAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongsOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongsOfGenre(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSongsOfPlaylist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getMoviesOfCollection(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPicturesOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getGalleryOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getAlbumsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getLastUploads(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getLastDownloads(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getRepositories(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getPlayNowItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void getSelectedItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    /**
     * The request variants take exactly the same path as the getters; nothing here tells a request
     * from a get.
     */
    @Override
    public final void requestPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    @Override
    public final void requestPlaylistPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        query(query, callback);
    }

    /**
     * Runs getItemDetail off the calling thread; the callback is recorded first, so a release
     * before the answer arrives cancels it.
     */
    @Override
    public final void fetchItem(final ItemQueryDto query, final GuiCallback<DetailDescriptionItem> callback) {
        remember(callback);
        new AsyncTask<Void, Void, Object>(log) {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // A ModelException is returned as the result rather than thrown, so
                    // onPostExecute tells failure from success by the result's type; other
                    // exceptions are not caught here.
                    return fileController.getItemDetail(query);
                } catch (ModelException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Checked after the background work, so a callback cancelled by release while the
                // lookup ran gets neither onSuccess nor onError.
                if (callback.isCancelled()) {
                    return;
                }
                // A null detail is not an Exception, so it reaches onSuccess as null.
                if (result instanceof Exception) {
                    callback.onError((Exception) result);
                } else {
                    callback.onSuccess((DetailDescriptionItem) result);
                }
            }
        }.execute();
    }

    /**
     * Single-item delete on DeleteAsyncTask; the callback is not recorded, so release does not
     * cancel it.
     */
    @Override
    public final void deleteItem(ItemQueryDto item, DeleteGuiCallback callback) {
        new DeleteAsyncTask(log, fileController, item, callback).execute();
    }

    /**
     * The several-item form answers with a Bundle instead of the single-delete callback.
     */
    @Override
    public final void deleteItems(ArrayList<ItemQueryDto> items, GuiCallback<Bundle> callback) {
        new DeleteAsyncTask(log, fileController, items, callback).execute();
    }

    /**
     * Deletes whatever the query selects, through the same task class as the item deletes.
     */
    @Override
    public final void deleteByQuery(QueryDto query, DeleteGuiCallback callback) {
        new DeleteAsyncTask(log, fileController, query, callback).execute();
    }

    /**
     * Playlists go to their own task, which works with the playlist definition manager and the
     * list cache instead of the file controller.
     */
    @Override
    public final void deletePlaylists(ArrayList<PlaylistDefinitionParameters> playlists, GuiCallback<Boolean> callback) {
        new DeletePlaylistTask(log, playlistDefinitionManager, listCacheManager, playlists, callback).execute();
    }

    @Override
    public final void release() {
        // Cancels every recorded callback under the list's lock; an entry that is not a
        // GuiCallback is cast to ListGuiCallback, the kinds that query and fetchItem record.
        synchronized (callbacks) {
            for (Object callback : callbacks) {
                if (callback instanceof GuiCallback) {
                    ((GuiCallback<?>) callback).cancel();
                } else {
                    ((ListGuiCallback<?>) callback).cancel();
                }
            }
            // Emptied so the cancelled callbacks are let go and later queries on this instance are
            // recorded afresh.
            callbacks.clear();
        }
    }
}
