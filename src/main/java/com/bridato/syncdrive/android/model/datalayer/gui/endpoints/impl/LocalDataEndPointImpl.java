/*
 * Serves device-side lists and item details to GUI callbacks, mostly through one request queue.
 * Each list getter wraps its query and a LocalModelRequestType tag in a LocalModelRequestParam and
 * adds it to the queue at TIMESTAMP priority. The queue was built with this endpoint as its task
 * listener, and runRequest picks the handler job from the tag. Genre and collection lookups first
 * turn a name into a numeric id and can answer at once with an empty result. The last-upload and
 * last-download lists bypass the queue: they are read from serialized private files on a plain
 * thread, then sorted and paged, while readCachedList and storeItems synchronize on this instance.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.BackgroundLocalTaskHandlerFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.android.transport.requestqueue.RequestsQueue;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$OnTaskListener;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestState;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

/**
 * There is one instance per injector, so the queue, the handler factory and the lock taken by the
 * synchronized file methods are shared by every caller of this endpoint.
 */
@Singleton
public class LocalDataEndPointImpl
    implements LocalDataEndPoint, RequestsQueue$OnTaskListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> {

    /**
     * This injected context is used by getCachedItems and getItemsInBackground. getSongs and
     * getCollectionItems take their context from the callback instead, and readCachedList and
     * storeItems use the context passed to them.
     */
    private final Context context;

    /**
     * Turns genre and collection names into numeric ids, and gives the replaced-genre id that
     * getSongs compares against.
     */
    private final LocalDescriptionHelper descriptionHelper;

    /**
     * The logger is only handed to the request queue.
     */
    private final Log logger;

    /**
     * Every queued request goes through this one queue; its results are DescriptionContainer
     * objects and its params are LocalModelRequestParam.
     */
    private final RequestsQueue<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>requestsQueue;

    /**
     * Used only to record the size of the list stored under the name "lastupload".
     */
    private final PreferenceManager preferenceManager;

    /**
     * createHandler() with no arguments serves empty results and item details outside the queue.
     * createHandler(queue, request) and getQueuedTaskHandler(queue, request) serve the jobs that
     * runRequest dispatches.
     */
    private final BackgroundLocalTaskHandlerFactory taskHandlerFactory;

    @Inject
    public LocalDataEndPointImpl(Context context, LocalDescriptionHelper descriptionHelper, Log log,
            BackgroundLocalTaskHandlerFactory taskHandlerFactory, PreferenceManager preferenceManager) {
        this.context = context;
        this.descriptionHelper = descriptionHelper;
        this.logger = log;
        this.taskHandlerFactory = taskHandlerFactory;
        this.preferenceManager = preferenceManager;
        // The queue gets this endpoint as its listener, so every added request comes back into
        // runRequest, stopRequest or onTaskCancelled. It is built as the last step, after all
        // other fields are assigned, so the queue never sees a half-built endpoint.
        this.requestsQueue = new RequestsQueue<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                this.logger, 5, 30, false, true, this);
    }

    /**
     * Nothing needs starting here, because the queue already exists once the constructor returns.
     */
    public void onStart() {
        // nothing
    }

    /**
     * Returns the constant -1 whatever has been queued; getTaskCount does the same.
     */
    public int getCount() {
        return -1;
    }

    /**
     * This method and every getDescription variant through getDescriptionByGenre build the same
     * request: the query tagged DESCRIPTION. runRequest sends them all to loadDescriptions, so the
     * handler sees only the query. Any filtering by name, date, album, artist, folder, year, title
     * or genre must therefore be carried in the query's own fields.
     */
    public void getDescription(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // The param's equals and hashCode cover the query and the tag, so two calls with equal
        // queries produce equal params.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionPage(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionList(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionBatch(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionSorted(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionSized(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionFiltered(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionSearch(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByName(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByDate(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByType(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByFolder(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByYear(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByTitle(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionAll(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getDescriptionByGenre(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.DESCRIPTION),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    @Override
    public void getSongs(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // The callback must be an AbstractListGuiCallback, because its context drives the genre
        // lookups below. Any other ListGuiCallback makes this cast throw ClassCastException before
        // anything is queued.
        Context context = ((AbstractListGuiCallback) listGuiCallback).getContext();
        // A search query without a query name carries a genre name in its collection name. That
        // name is swapped for the id from getGenreId, written back as text by appending "". The
        // caller's query object is changed in place.
        if (isSearchWithoutQuery(query)) {
            String sidGenre = query.getCollectionName();
            sidGenre = descriptionHelper.getGenreId(sidGenre, context) + "";
            query.setCollectionName(sidGenre);
        }
        // An empty or non-digit collection name, such as "Rock", is tagged SONG_FROM_SEARCH_GENRES
        // and reaches loadSongs. A digit string such as "42" falls through to the numeric
        // branches. A digit string beyond the long range, such as twenty nines, makes
        // Long.parseLong throw NumberFormatException.
        if (TextUtils.isEmpty(query.getCollectionName()) || !TextUtils.isDigitsOnly(query.getCollectionName())) {
                requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                    listGuiCallback, new LocalModelRequestParam<>(query,
                        LocalModelRequestType.SONG_FROM_SEARCH_GENRES), RequestsQueue$RequestPriorityType.TIMESTAMP));
        } else if (Long.parseLong(query.getCollectionName()) == -1L) {
            // collection id -1 is answered synchronously
            listGuiCallback.onSuccess(this.taskHandlerFactory.createHandler().emptyResult(query));
        } else {
            // When the id equals the helper's replaced-genre id for this context, loadCollections
            // runs instead of loadDescriptions.
            if (descriptionHelper.getReplacedGenreId(context) == Long.parseLong(query.getCollectionName())) {
                requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                    listGuiCallback, new LocalModelRequestParam<>(query,
                        LocalModelRequestType.SONG_FROM_REPLACED_GENRES), RequestsQueue$RequestPriorityType.TIMESTAMP));
            } else {
                // Any other numeric genre id is loaded like a plain description list.
                requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                    listGuiCallback, new LocalModelRequestParam<>(query,
                        LocalModelRequestType.DESCRIPTION), RequestsQueue$RequestPriorityType.TIMESTAMP));
            }
        }
    }

    /**
     * Tagged OTHER_FILES, which runRequest sends to loadOtherFiles on a handler from
     * getQueuedTaskHandler. getOtherFilesPage, getDocuments, getDocumentFavorites and getFiles all
     * come here.
     */
    public void getOtherFiles(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.OTHER_FILES),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getOtherFilesPage(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.OTHER_FILES),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    /**
     * Tagged SUMMARY, which runRequest sends to loadItems; getSummaryList and getSummaryPage queue
     * the same request.
     */
    public void getSummary(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.SUMMARY),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    @Override
    public void getAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // Tagged ALBUMS for loadAlbums; getAlbumsPage and getAlbumsOfArtist use the same tag.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.ALBUMS),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    @Override
    public void getPlayNowItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // PLAY_NOW_ITEMS and OTHER_FILES are the only tags that runRequest serves with
        // getQueuedTaskHandler rather than createHandler.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.PLAY_NOW_ITEMS),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getAlbumsPage(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.ALBUMS),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getAllGenres(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // Tagged ALL_GENRES, which runRequest sends to loadCollectionsWithDetails; getGenres
        // delegates here.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.ALL_GENRES),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    /**
     * Returns without touching the callback, so the callback gets no onSuccess from this call;
     * onPlayNowIdle does the same.
     */
    public void onGenresIdle(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        //do nothing
    }

    public void onPlayNowIdle(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        //do nothing
    }

    public void getCollectionItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        // The same cast as in getSongs: a callback that is not an AbstractListGuiCallback throws
        // here.
        Context context = ((AbstractListGuiCallback) listGuiCallback).getContext();
        // A search query without a query name has its collection name replaced by the id from
        // getCollectionId, in place, as text.
        if (isSearchWithoutQuery(query)) {
            String sidArtist = query.getCollectionName();
            sidArtist = descriptionHelper.getCollectionId(sidArtist, context) + "";
            query.setCollectionName(sidArtist);
        }
        // There is no digit check here, unlike getSongs: an empty or non-numeric collection name
        // makes Long.parseLong throw NumberFormatException. If the name or the lookup yields "-1",
        // onSuccess gets an empty result on the caller's thread before this method returns.
        if (Long.parseLong(query.getCollectionName()) == -1L) {
            listGuiCallback.onSuccess(this.taskHandlerFactory.createHandler().emptyResult(query));
        } else {
            // Any other id is queued as a DESCRIPTION request.
            requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query,
                    LocalModelRequestType.DESCRIPTION), RequestsQueue$RequestPriorityType.TIMESTAMP));
         }

    }

    /**
     * The body is empty: nothing is queued and the callback is never called.
     */
    public void refreshList(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {

    }

    public void getItemDetails(ItemQueryDto query, GuiCallback<DetailDescriptionItem> guiCallback) {
        // This call bypasses the queue. A fresh handler with no queue or request loads the details
        // straight into the callback, and fetchItem delegates here.
        this.taskHandlerFactory.createHandler().loadItemDetail(query, guiCallback);
    }

    /**
     * The callback is never called, here or in fetchBundles.
     */
    public void fetchItemPath(ItemQueryDto query, GuiCallback<Path> guiCallback) {
        // not implemented
    }

    public void fetchBundles(ArrayList<ItemQueryDto> array, GuiCallback<Bundle> guiCallback) {
        // not implemented
    }

    public void getSummaryList(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.SUMMARY),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    public void getSummaryPage(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> listGuiCallback) {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                listGuiCallback, new LocalModelRequestParam<>(query, LocalModelRequestType.SUMMARY),
                RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    private static boolean isSearchWithoutQuery(ListQueryDto query) {
        // This is true only for a SearchQueryDto whose query name is null. A plain ListQueryDto
        // gives false, and so does a null query, since instanceof is false for null.
        if ((query instanceof SearchQueryDto) && (((SearchQueryDto) query).getQueryName() == null)) {
            return true;
        }
        return false;
    }

    /** The stored list of the given name ("lastupload", "lastdownload"), sorted and paged as asked. */
    private void getCachedItems(final String fileName, final ListQueryDto query,
            final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // No RequestQueue is used. We directly controll the async. request
        Thread t = new Thread(new Runnable() {
            // This runs on its own new thread for each call, so the sort and the file read stay
            // off the caller's thread.
            public void run() {
                DescriptionContainer<DescriptionItem> container = new DescriptionContainer<>();
                // The result is null when the file is missing or unreadable. The container is then
                // sent with no result list and no counts set, but the callback is still called.
                List<DescriptionItem> list = readCachedList(context, fileName);
                if (list != null) {

                    // A null sort field keeps the stored order; query.getSorting() itself must not
                    // be null.
                    if (query.getSorting().getField() != null) {
                        String sort = query.getSorting().getField();

                        // Sort keys are matched by exact, case-sensitive string equality against
                        // these literals. An unmatched key leaves the stored order.
                        // Collections.sort reorders the freshly read list in place, so the file on
                        // disk is unchanged.
                        if (sort.equals(" size")) {
                            Collections.sort(list, new SizeComparator<DescriptionItem>());
                        } else if (sort.equals("extension")) {
                            Collections.sort(list, new ExtensionComparator<DescriptionItem>());
                        } else if (sort.equals("name")) {
                            Collections.sort(list, new Comparator<DescriptionItem>() {
                                // Names are compared without regard to case. For example, "b.jpg"
                                // and "A.png" sort as "A.png" then "b.jpg".
                                public int compare(DescriptionItem object1, DescriptionItem object2) {
                                    String name1 = object1.getFileName();
                                    // A null or blank file name falls back to the name taken from
                                    // the item's id path.
                                    if (name1 == null || name1.trim().length() == 0) {
                                        name1 = Path.retrieveFileNameFromPath(object1.getIdPathFile());
                                    }
                                    String name2 = object2.getFileName();
                                    if (name2 == null || name2.trim().length() == 0) {
                                        name2 = Path.retrieveFileNameFromPath(object2.getIdPathFile());
                                    }
                                    // After the fallback, a null name sorts before any non-null
                                    // name, and two null names compare equal.
                                    if (name1 == null) {
                                        return name2 == null ? 0 : -1;
                                    }
                                    return name2 != null ? name1.compareToIgnoreCase(name2) : 1;
                                }
                            });
                        }
                    }

                    // getStartItem is 1-based, so it is shifted to a 0-based index. For a list of
                    // 10 with start 1 and end 5, subList(0, 5) returns the first five items. A
                    // start of 0 gives index -1, and an end below the start, so subList throws on
                    // this thread and the callback is never called.
                    int startItem = query.getStartItem() - 1;
                    // A start past the last index is pulled back to the last index. An empty list
                    // gives max(-1, 0) = 0.
                    if (startItem > list.size() - 1) {
                        startItem = Math.max(list.size() - 1, 0);
                    }
                    int endItem = query.getEndItem();
                    // Any end above the last index becomes the full size. With 10 items, an end of
                    // 20 becomes 10, and an end of 9 stays 9. For an empty list, any end of 0 or
                    // more becomes 0, so subList(0, 0) is empty.
                    if (endItem > list.size() - 1) {
                        endItem = list.size();
                    }
                    List<DescriptionItem> sublist = list.subList(startItem, endItem);
                    container.setResultList(sublist);
                    // The container reports the requested start and end, not the clamped indices.
                    // The total count is the size of the whole stored list.
                    container.setStartItem(query.getStartItem());
                    container.setEndItem(query.getEndItem());
                    container.setTotalCount(list.size());
                }

                // onSuccess runs on this worker thread, not on the thread that called
                // getLastUploads or getLastDownloads.
                callback.onSuccess(container);
            }
        });
        t.start();

    }

    public void getItemsInBackground(final ListQueryDto query,
            final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // Each call starts a new plain thread that bypasses the queue. The callback is handed on
        // to the file filter, so this method never calls it itself.
        new Thread(new Runnable() {
            public void run() {
                new AndroidItemFileFilter().createFileList(FileBrowserFactory.HIDDEN_MEDIA_PATH, context, query, callback);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    public synchronized List<DescriptionItem> readCachedList(Context context, String fileName) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        ArrayList<DescriptionItem> list = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Only the outer type is checked at run time. A stored object that is not an ArrayList
            // raises ClassCastException, which is caught, so null is returned. The elements are
            // not checked here.
            list = (ArrayList<DescriptionItem>) objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {
            // Both streams are closed quietly. The object stream also closes the file stream
            // beneath it, so the second close has nothing left to do.
            IOUtils.closeQuietly(objectInputStream);
            IOUtils.closeQuietly(fileInputStream);
        }
        return list;
    }

    @SuppressWarnings("unused")
    @Override
    public synchronized void storeItems(Context context, List<DescriptionItem> list,
            String fileName) {
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            // The upload count is stored only after writeObject returns. A null list passes
            // writeObject but then fails on size(), and that failure is caught.
            if ("lastupload".equals(fileName)) {
                preferenceManager.setLastUploadCount(list.size());
            }
        } catch (OutOfMemoryError e) {
            String message = e.toString();
        } catch (Exception e) {
        } finally {
            // Closing the object stream first flushes it into the file stream, before the file
            // stream's own close.
            IOUtils.closeQuietly(objectOutputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override
    public boolean stopRequest(RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>> request) {
        // Returns false for every request; no work is stopped here.
        return false;
    }

    /**
     * Nothing happens on cancel, so a cancelled request's callback gets nothing from this
     * endpoint.
     */
    @Override
    public void onTaskCancelled(
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>> modelRequest) {
        //not implemented

    }

    @Override
    public void runRequest(
            final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>> request) {
        // Params are null-checked. A request without params is marked READY, but no handler runs
        // and its callback is never called.
        LocalModelRequestParam<QueryDto> param = request.getParams();
        // The state is set before the handler is created. The handler then gets both the queue and
        // this request.
        request.setRequestState(RequestsQueue$RequestState.READY);
        if (param != null) {
            // Each of the nine enum values has a branch. A value added to LocalModelRequestType
            // without a branch here would be marked READY and then silently dropped. Every queued
            // query was a ListQueryDto, which keeps the casts below valid.
            if (param.requestType == LocalModelRequestType.ALBUMS) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadAlbums(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.ALL_GENRES) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadCollectionsWithDetails(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.DESCRIPTION) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadDescriptions(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.SUMMARY) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadItems(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.OTHER_FILES) {
                // Only this branch and PLAY_NOW_ITEMS take their handler from
                // getQueuedTaskHandler; the rest use createHandler(requestsQueue, request).
                taskHandlerFactory.getQueuedTaskHandler(requestsQueue, request).loadOtherFiles(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.SONG_FROM_REPLACED_GENRES) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadCollections(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.SONG_FROM_SEARCH_GENRES) {
                taskHandlerFactory.createHandler(requestsQueue, request).loadSongs(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.TIMELINE) {
                // TIMELINE comes only from the three month-timeline getters.
                taskHandlerFactory.createHandler(requestsQueue, request).loadTimeline(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            } else if (param.requestType == LocalModelRequestType.PLAY_NOW_ITEMS) {
                taskHandlerFactory.getQueuedTaskHandler(requestsQueue, request).loadPlayNowItems(((ListQueryDto) param.query),
                        (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback());
            }
        }

    }


    /** Queues one local list request; the queue runs it in runRequest. */
    private void queue(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback,
            LocalModelRequestType type) {
        // This builds the same request as the inline calls above: the query with its tag, at
        // TIMESTAMP priority.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalModelRequestParam<QueryDto>>(
                callback, new LocalModelRequestParam<QueryDto>(query, type), RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    /**
     * From here on, most list getters queue DESCRIPTION. The exceptions are TIMELINE for the month
     * timelines, ALBUMS for getAlbumsOfArtist, and the methods that delegate to getOtherFiles,
     * getAllGenres, getCollectionItems, getSongs or getCachedItems.
     */
    @Override
    public void getMovies(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getVideoFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getSongFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getPictureFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getMonthTimelineImages(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // Tagged TIMELINE, so runRequest calls loadTimeline; getMonthTimelineGallery and
        // getMonthTimelineVideos do the same.
        queue(query, callback, LocalModelRequestType.TIMELINE);
    }

    @Override
    public void getGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getGalleryFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getMonthTimelineGallery(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.TIMELINE);
    }

    @Override
    public void getMonthTimelineVideos(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.TIMELINE);
    }

    @Override
    public void getDocuments(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // Documents use the OTHER_FILES path, as do getDocumentFavorites and getFiles.
        getOtherFiles(query, callback);
    }

    @Override
    public void getDocumentFavorites(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        getOtherFiles(query, callback);
    }

    @Override
    public void getFiles(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        getOtherFiles(query, callback);
    }

    @Override
    public void getArtists(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getGenres(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // This goes through the ALL_GENRES path of getAllGenres.
        getAllGenres(query, callback);
    }

    @Override
    public void getPlaylists(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getCollections(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getPictureAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getGalleryAlbums(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    /** Album and artist ids of the media store; see getCollectionItems. */
    @Override
    public void getSongsOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        getCollectionItems(query, callback);
    }

    @Override
    public void getSongsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // This is the same path as getSongsOfAlbum: a name is resolved through getCollectionId,
        // and "-1" gets an immediate empty result.
        getCollectionItems(query, callback);
    }

    /** A genre id, or a genre name to look up; see getSongs. */
    @Override
    public void getSongsOfGenre(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        getSongs(query, callback);
    }

    @Override
    public void getSongsOfPlaylist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getMoviesOfCollection(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getPicturesOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getGalleryOfAlbum(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getAlbumsOfArtist(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // Albums of an artist are tagged ALBUMS, so loadAlbums receives the query, artist filter
        // included.
        queue(query, callback, LocalModelRequestType.ALBUMS);
    }

    @Override
    public void getLastUploads(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // The file name must match the name that storeItems was given. Only "lastupload" also
        // updates the stored count in preferences.
        getCachedItems("lastupload", query, callback);
    }

    @Override
    public void getLastDownloads(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // This reads the file stored under "lastdownload"; storing it updates no count.
        getCachedItems("lastdownload", query, callback);
    }

    @Override
    public void getRepositories(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void getSelectedItems(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void requestPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void requestPlaylistPictures(ListQueryDto query, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        queue(query, callback, LocalModelRequestType.DESCRIPTION);
    }

    @Override
    public void fetchItem(ItemQueryDto query, GuiCallback<DetailDescriptionItem> callback) {
        // This bypasses the queue, like getItemDetails.
        getItemDetails(query, callback);
    }

    /** Paths of files that a transfer still holds; unlock releases one. */
    private final Set<String> lockedFiles = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void unlock(Object file) {
        // A File gives its absolute path and a DescriptionItem its local file path. Anything else
        // goes through String.valueOf, so a String passes unchanged and null becomes "null".
        // Removing a path that is not in the set does nothing.
        String path = file instanceof File ? ((File) file).getAbsolutePath()
                : file instanceof DescriptionItem ? ((DescriptionItem) file).getLocalFilePath() : String.valueOf(file);
        lockedFiles.remove(path);
    }

    /** A singleton shared by every screen: the queue keeps serving the others. */
    @Override
    public void release() {
    }

    @Override
    public int getTaskCount() {
        // Always -1, as in getCount.
        return -1;
    }

    /** What a queued local request asks for; equal params mean the same request. */
    public static class LocalModelRequestParam<Q> {
        /**
         * The query is declared as Q, but runRequest casts it to ListQueryDto before any handler
         * call.
         */
        final Q query;
        final LocalModelRequestType requestType;

        public LocalModelRequestParam(Q query, LocalModelRequestType requestType) {
            this.query = query;
            this.requestType = requestType;
        }

        @Override
        public boolean equals(Object o) {
            // Equal means the same tag and equal queries, with two null queries counting as equal.
            // The result therefore relies on the QueryDto subclass's own equals.
            return o instanceof LocalModelRequestParam && requestType == ((LocalModelRequestParam<?>) o).requestType
                    && (query == null ? ((LocalModelRequestParam<?>) o).query == null : query.equals(((LocalModelRequestParam<?>) o).query));
        }

        @Override
        public int hashCode() {
            // This hash agrees with equals: a null query gives 0 * 31 plus the tag's hash. A null
            // requestType would throw here, but every caller shown passes an enum constant.
            return (query == null ? 0 : query.hashCode()) * 31 + requestType.hashCode();
        }
    }

    /** Which handler job runs a queued request. */
    public enum LocalModelRequestType {
        /**
         * Each constant needs its own branch in runRequest, which compares the tags with ==.
         */
        DESCRIPTION, ALBUMS, ALL_GENRES, SUMMARY, OTHER_FILES, SONG_FROM_REPLACED_GENRES, SONG_FROM_SEARCH_GENRES,
        PLAY_NOW_ITEMS, TIMELINE
    }
}
