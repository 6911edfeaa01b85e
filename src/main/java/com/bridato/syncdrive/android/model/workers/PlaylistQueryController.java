/*
 * Answers paged list queries for playlists, collections and albums, and for the items inside them,
 * from the list cache or from the playlist services. query is the entry point: it may enqueue a
 * request whose task, built by createTask, calls queryContainer and slices the page; for a first
 * page it also returns a cached slice at once, or null when none applies. queryContainer picks the
 * source by item type: eleven content types read one page of a single playlist from
 * PlaylistManager, and every other type reads playlist definitions from PlaylistDefinitionManager.
 * queryAllPages calls queryContainer directly, page by page, to collect every item.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PlaylistQueryController extends
        AbstractQueryController<DescriptionItem> {

    /**
     * Builds the DescriptionItem subclasses from playlist elements, definitions and paths.
     */
    private final RemoteDescriptionFactory remoteDescriptionFactory;

    /**
     * Source for the listing types, which return playlist definitions.
     */
    private final PlaylistDefinitionManager playlistDefinitionManager;

    /**
     * Source for the content types, which return the elements of one playlist a page at a time.
     */
    private final PlaylistManager playlistManager;

    /**
     * Decides in query whether a request is queued.
     */
    private final OfflineModeManager offlineModeManager;

    /**
     * Passed with downloadQueue to Utils.applyOfflineState for each item built from a playlist
     * element.
     */
    private final DataStorage dataStorage;

    private final DownloadQueue downloadQueue;


    /**
     * Shared dependencies go to AbstractQueryController; queryMapper, listCacheManager,
     * apiConfigManager, pageCountHelper, log and requestsQueue are used below but are not declared
     * here, so they come from that base class.
     */
    @Inject
    public PlaylistQueryController(Context context, QueryMapper queryMapper,
                                   ListCacheManager listCacheManager,
                                   ApiConfigManager apiConfigManager, DataStorage dataStorage,
                                   DownloadQueue downloadQueue,
                                   AuthenticationManager authenticationManager,
                                   OfflineModeManager offlineModeManager, Log log,
                                   RemoteDescriptionFactory remoteDescriptionFactory,
                                   PlaylistDefinitionManager playlistDefinitionManager,
                                   PlaylistManager playlistManager,
                                   PageCountHelper pageCountHelper) {
        super(context,queryMapper,listCacheManager, apiConfigManager,
                authenticationManager,log, pageCountHelper);
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.playlistDefinitionManager = playlistDefinitionManager;
        this.playlistManager = playlistManager;
        this.offlineModeManager = offlineModeManager;
        this.dataStorage = dataStorage;
        this.downloadQueue = downloadQueue;
    }

    /**
     * Sets the item's content number and sort info before passing it to
     * Utils.applyOfflineState. The caller gets back whatever that call returns, not
     * necessarily the same instance.
     */
    private DescriptionItem prepareItem(DescriptionItem item ,int
            itemNumber, ListQueryDto queryDto) {
        item.setContentNumber(itemNumber);
        item.setSortInfo(queryDto.getSorting());
            return Utils.applyOfflineState(item, dataStorage,
                    downloadQueue, apiConfigManager, "PlaylistQueryController");
    }

    /**
     * Turns playlist definitions into items according to queryDto's type of item; a type with no
     * branch here yields an empty list.
     */
    private List<DescriptionItem> createDescriptionItems(QueryDto queryDto,
                                                         List<PlaylistDefinition> playlistDefinitions) {
        List<DescriptionItem> resultList = new ArrayList<>();
        if ("PLAYLISTS".equals(queryDto.getTypeOfItem())) {
            // Listing types: one item per definition, in the order the service returned them.
            for (PlaylistDefinition playlistDefinition : playlistDefinitions) {
                resultList.add(remoteDescriptionFactory
                        .createPlaylistItem(playlistDefinition));
            }
        } else if ("COLLECTIONS".equals(queryDto.getTypeOfItem())) {
            for (PlaylistDefinition playlistDefinition : playlistDefinitions) {
                resultList.add((VideoCollectionsDescriptionItem) remoteDescriptionFactory
                        .createVideoCollectionItem(playlistDefinition));
            }
        } else if ("PICTURE_ALBUMS".equals(queryDto.getTypeOfItem())) {
            for (PlaylistDefinition playlistDefinition : playlistDefinitions) {
                resultList.add((PictureAlbumsDescriptionItem) remoteDescriptionFactory
                        .createPictureAlbumItem(playlistDefinition));
            }
        } else if ("GALLERY_ALBUMS".equals(queryDto.getTypeOfItem())) {
            for (PlaylistDefinition playlistDefinition : playlistDefinitions) {
                resultList.add((GalleryAlbumsDescriptionItem) remoteDescriptionFactory
                        .createGalleryAlbumItem(playlistDefinition));
            }
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())) {
            // Content types use only the first definition, so the list must not be empty. Its
            // paths run in parallel with its primary and secondary value lists: i++ followed by i
            // - 1 reads the same index, so path k is paired with values k. Value lists shorter
            // than the path list throw.
            int i = 0;
            for (Path path : playlistDefinitions.get(0).getPaths()) {
                resultList.add((SongDescriptionItem) remoteDescriptionFactory
                        .createSongItemFromPath(path, playlistDefinitions.get(0).getPrimaryValues().get(i++),
                                playlistDefinitions.get(0).getSecondaryValues().get(i - 1)));
            }
        } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryDto.getTypeOfItem())) {
            int i = 0;
            for (Path path : playlistDefinitions.get(0).getPaths()) {
                resultList.add((MovieDescriptionItem) remoteDescriptionFactory
                        .createMovieItemFromPath(path, playlistDefinitions.get(0).getPrimaryValues().get(i++),
                                playlistDefinitions.get(0).getSecondaryValues().get(i - 1)));
            }
        } else if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())) {
            int i = 0;
            for (Path path : playlistDefinitions.get(0).getPaths()) {
                resultList.add((PictureDescriptionItem) remoteDescriptionFactory
                        .createPictureItemFromPath(path, playlistDefinitions.get(0).getPrimaryValues().get(i++),
                                playlistDefinitions.get(0).getSecondaryValues().get(i - 1)));
            }
        } else if ("GALLERY_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())) {
            int i = 0;
            for (Path path : playlistDefinitions.get(0).getPaths()) {
                // The MIME type is guessed from the file extension of the path string; for
                // example, a path ending in ".mp4" usually maps to "video/mp4" and becomes a movie
                // item.
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extension = MimeTypeMap.getFileExtensionFromUrl(path.getPath());
                String mimetype = mime.getMimeTypeFromExtension(extension);
                // Items with an unknown MIME type are treated as pictures
                boolean isImage =  TextUtils.isEmpty(mimetype) || (mimetype.startsWith("image/"));
                if (isImage) {
                    resultList.add(remoteDescriptionFactory.createPictureItemFromPath(path,
                            playlistDefinitions.get(0).getPrimaryValues().get(i++),
                            playlistDefinitions.get(0).getSecondaryValues().get(i - 1)));
                } else {
                    resultList.add(remoteDescriptionFactory.createMovieItemFromPath(path,
                            playlistDefinitions.get(0).getPrimaryValues().get(i++),
                            playlistDefinitions.get(0).getSecondaryValues().get(i - 1)));
                }
            }
        }
        return resultList;
    }

    /**
     * Builds items from one page of playlist elements. Content numbers start at startItem - 1 and
     * rise by one per element, so a page starting at item 21 numbers its items 20, 21, 22 and so
     * on. A type outside the four groups yields an empty list.
     */
    private List<DescriptionItem> loadPlaylistElements(ListQueryDto queryDto,
                                                       List<PlaylistElement> playlistElements) throws ModelException {
        List<DescriptionItem> resultList = new ArrayList<>();
        int i = queryDto.getStartItem() - 1;
            if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto
                    .getTypeOfItem())
                    || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                    .getTypeOfItem())
                    || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                    .getTypeOfItem())) {
                for (PlaylistElement playlistElement : playlistElements) {
                    // Each item passes through prepareItem, so the list holds whatever
                    // applyOfflineState returns.
                    resultList.add(prepareItem(remoteDescriptionFactory
                            .createSongItemFromPlaylist(queryDto, playlistElement), i++, queryDto));
                }
            } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryDto
                    .getTypeOfItem())
                    ||
            "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                    .getTypeOfItem())
                    ||
                "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                    .getTypeOfItem())) {
                for (PlaylistElement playlistElement : playlistElements) {
                    resultList.add(prepareItem(remoteDescriptionFactory
                            .createMovieItemFromPlaylist(queryDto, playlistElement), i++, queryDto));
                }
            } else if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(queryDto
                    .getTypeOfItem()) || "PICTURE_ITEM_FROM_PLAYLIST"
                    .equals(queryDto.getTypeOfItem())
                        ||
                    "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(queryDto
                            .getTypeOfItem())
                        ||
                    "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(queryDto
                            .getTypeOfItem())) {
                for (PlaylistElement playlistElement : playlistElements) {
                    String mimeType = playlistElement.getMimeType();
                    // Album types can still produce movie items: an element whose MIME type is set
                    // and does not start with "image/" becomes a movie, while an empty MIME type
                    // gives a picture.
                    boolean isImage =  TextUtils.isEmpty(mimeType) || (mimeType.startsWith("image/"));
                   DescriptionItem item = isImage ? remoteDescriptionFactory.
                            createPictureItemFromPlaylist(queryDto, playlistElement) :
                            remoteDescriptionFactory.createMovieItemFromPlaylist(queryDto, playlistElement);
                    resultList.add(prepareItem(item, i++, queryDto));
                }
            } else if ("GALLERY_WITH_SPECIFIC_ALBUM".equals(queryDto
                    .getTypeOfItem())) {
                for (PlaylistElement playlistElement : playlistElements) {
                    String mimeType = playlistElement.getMimeType();
                    boolean isImage =  TextUtils.isEmpty(mimeType) || (mimeType.startsWith("image/"));
                    DescriptionItem item = isImage ? remoteDescriptionFactory.
                            createPictureItemFromPlaylist(queryDto, playlistElement) :
                            remoteDescriptionFactory.createMovieItemFromPlaylist(queryDto, playlistElement);
                    resultList.add(prepareItem(item, i++, queryDto));
                }
            }
            return resultList;

    }

    /**
     * Fetches one page synchronously. The item type chooses the source and the branch, and the
     * container's total count comes from the service when it is positive. Both the task and
     * queryAllPages call this method.
     */
    DescriptionContainer<DescriptionItem> queryContainer(PlaylistDefinitionParameters params,
                                             ListQueryDto queryDto)
            throws ModelException, AuthModelException {


        DescriptionContainer<DescriptionItem> finalContainer =
                new DescriptionContainer<>();
        List<DescriptionItem> resultList = new ArrayList<>();
        // These eleven types are exactly the ones loadPlaylistElements has branches for; every
        // other type goes to the definition branch.
        if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())
                || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryDto
                .getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(queryDto
                .getTypeOfItem())
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(queryDto
                .getTypeOfItem())
                || "PICTURE_ITEM_FROM_PLAYLIST".equals(queryDto
                .getTypeOfItem())
                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(queryDto
                .getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(queryDto
                .getTypeOfItem())

                ||
                "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                        .getTypeOfItem())
                ||
                "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                        .getTypeOfItem())
                ||
                "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                        .getTypeOfItem())
                ||
                "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                        .getTypeOfItem())) {
            int startItem = queryDto.getStartItem();
        int countItem = pageCountHelper.getPageCount(queryDto);
        // 1-based page number that contains the start item
        int startIndex = countItem == 0 ? 1 :
        (((startItem) % countItem == 0) ? ((startItem) / countItem)
                : ((startItem) / countItem) + 1);

        // Writes into the caller's params object, so the caller sees the page number, type and
        // sort afterward.
        params.setStart(startIndex);
        params.setType(queryDto.getTypeOfItem());
        if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())) {
            // Only these three types send a sort, and getSorting() must be a SortInfoDto here or
            // the cast throws.
            params.setSort((SortInfoDto) queryDto.getSorting());
        }
            PlaylistNode result = playlistManager.
                    getPlaylist(params, queryDto.isAlbumThumbnailQuery());

            if (result != null) {
                // When the service reports a total count of 0 or less, its elements are not read
                // and the total becomes the size of the still-empty list, which is 0.
                if (result.getTotalCount() > 0){
                    resultList.addAll(loadPlaylistElements(queryDto, result.getElements()));
                    finalContainer.setTotalCount(result.getTotalCount());
                } else {
                    finalContainer.setTotalCount(resultList.size());
                }
            }else{
                // A null playlist gives an empty page with a total count of 0.
                finalContainer.setTotalCount(0);
            }
        } else {
            PlaylistDefinitions playlistDefinitionResult = playlistDefinitionManager.
                    getPlaylistDefinitions(params);
            // A null definitions result leaves the list empty and does not set a total count.
            if (playlistDefinitionResult != null) {

                resultList.addAll(createDescriptionItems(queryDto, playlistDefinitionResult.getDefinitions()));

                // A total count of 0 or less from the service is replaced by the number of items
                // built.
                if (playlistDefinitionResult.getTotalCount() > 0){
                    finalContainer.setTotalCount(playlistDefinitionResult.getTotalCount());
                } else {
                    finalContainer.setTotalCount(resultList.size());
                }

            }
        }

        // The list is always set, so callers can read getResultList() without a null check after a
        // normal return.
        finalContainer.setResultList(resultList);

        Object[] logArgs = {params.getStart(),
                finalContainer.getTotalCount(),
                (finalContainer.getResultList() != null ?
        finalContainer.getResultList().size() : 0)};

        return finalContainer;
    }

    /**
     * Returns at most a cached slice of the first page; fresh data reaches the callback only
     * through a queued task. Null means nothing is returned right away.
     */
    public final DescriptionContainer<DescriptionItem> query(ListQueryDto queryDto,
                                                ListGuiCallback<DescriptionContainer<DescriptionItem>> callback)
    {
        PlaylistDefinitionParameters params = queryMapper.toPlaylistDefinitionParameters(queryDto);
        // A request is queued only when updateOfflineState() returns true, so otherwise the
        // callback is not reached from this method.
        if (offlineModeManager.updateOfflineState()) {
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request =
                    new RequestsQueue$ModelRequest<>(callback, queryDto,
                    queryDto.getMaxAllowedConcurrentQueries() == -1 ? 4 : queryDto
                            .getMaxAllowedConcurrentQueries(),
                            queryDto.getAllowedCancelQuery(),
                            RequestsQueue$RequestPriorityType.TIMESTAMP);
            requestsQueue.addRequest(request);
        }
        // The cache is read only for a first page; other pages return null here and depend on the
        // queued request.
        if (isFirstPage(queryDto)) {
            DescriptionContainer<DescriptionItem> finalContainer =
                    new DescriptionContainer<>();
            List<DescriptionItem> resultList = Collections
                    .synchronizedList(new ArrayList<DescriptionItem>());
            finalContainer.setResultList(resultList);
            params.setCallback(callback);
            // When the cache is not to be used, null is returned, but a request queued above still
            // runs.
            if (!shouldUseCache(queryDto)) {
                return null;
            }
            DescriptionContainer<DescriptionItem> cacheResult = listCacheManager
                    .getDescriptionContainer(params);
            if (cacheResult != null) {
                // These flags are the reverse of the ones the task sets on its fetched page (final
                // true, first false), so the two deliveries can be told apart.
                finalContainer.setFinalContainer(false);
                finalContainer.setFirstContainer(true);
                if (cacheResult.getResultList() != null) {
                    // Flags the cached items themselves, before they are copied into resultList.
                    markLoadedFromCache(cacheResult.getResultList(),true);
                }
                finalContainer
                        .setTotalCount(cacheResult.getTotalCount());
                if (cacheResult.getResultList() != null) {
                    resultList.addAll(cacheResult.getResultList());
                }

                // Same page-relative offsets as in the task, so cached and fetched slices cover
                // the same items.
                int startOffset = queryDto.getStartItem()
                        - calculatePageStart(queryDto
                        .getStartItem(), queryDto) - 1;
                int endOffset = queryDto.getEndItem()
                        - calculatePageStart(queryDto
                        .getStartItem(), queryDto);

                if (endOffset > resultList.size()) {
                    endOffset = resultList.size();

                }
                // An empty or negative range reports a total count of 0 and an empty list.
                if (endOffset > startOffset && startOffset >= 0) {

                    finalContainer.setResultList(resultList
                            .subList(startOffset, endOffset));
                    // The uid matches the one the task gives the fetched container for the same
                    // queryDto.
                    finalContainer.setUid(queryDto.hashCode());

                    return finalContainer;
                } else {
                    finalContainer.setTotalCount(0);
                    resultList.clear();

                    finalContainer.setUid(queryDto.hashCode());

                    return finalContainer;
                }
            }
        }
        return null;
    }

    /**
     * Supplies the task for each queued request; the task shares this controller's mapper, cache
     * and query methods.
     */
    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> createTask(
            final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request) {
        return new PlaylistQueryController$PlaylistQueryTask(this, log, request);
    }

    @Override
    protected final void initialize() {
        // Gives the inherited requestsQueue the "PlaylistQuery" tag.
        requestsQueue.setTag("PlaylistQuery");
    }

    /**
     * Collects every item by calling queryContainer page by page on the calling thread, without
     * the queue, the cache or a callback. It overwrites queryDto's page size, start item and end
     * item. A null queryDto fails the instanceof check and yields an empty list.
     */
    public final ArrayList<DescriptionItem> queryAllPages(ListQueryDto queryDto)
            throws ModelException {
        ArrayList<DescriptionItem> list = new ArrayList<DescriptionItem>();
        if (queryDto instanceof ListQueryDto) {
            int pageNumber = 1;
            while (true) {
                DescriptionContainer<DescriptionItem> descriptionContainer = null;
                int pageSize = 20;
                try {
                    try {
                        queryDto.setPageSize(pageSize);
                        // Page 1 asks for items 1 to 21 and page 2 for items 21 to 41; endOffset
                        // is then clamped to the size of the list that came back.
                        queryDto.setStartItem((pageNumber - 1) * pageSize + 1);
                        queryDto.setEndItem(pageNumber * pageSize + 1);
                        descriptionContainer = new DescriptionContainer<DescriptionItem>();
                        List<DescriptionItem> resultList = Collections
                                .synchronizedList(new ArrayList<DescriptionItem>());
                        PlaylistDefinitionParameters params = queryMapper.toPlaylistDefinitionParameters(queryDto);
                        DescriptionContainer<DescriptionItem> result = queryContainer(params, queryDto);
                        result.setStartItem(queryDto.getStartItem());
                        result.setEndItem(queryDto.getEndItem());
                        resultList.addAll(result.getResultList());
                        descriptionContainer.setTotalCount(result.getTotalCount());
                        int startOffset = queryDto.getStartItem()
                                - calculatePageStart(queryDto.getStartItem(),
                                queryDto) - 1;
                        int endOffset = queryDto.getEndItem()
                        - calculatePageStart(queryDto.getStartItem(), queryDto);
                        if (endOffset >= resultList.size()) {
                            endOffset = resultList.size();
                        }
                        descriptionContainer.setResultList(resultList.subList(startOffset, endOffset));
                        descriptionContainer.setStartItem(queryDto.getStartItem());
                        descriptionContainer.setEndItem(queryDto.getEndItem());
                        descriptionContainer.setFinalContainer(true);
                        // The container is used only to slice the page here; none of its flags are
                        // read later in this method.
                        descriptionContainer.setFirstContainer(true);
                        if (endOffset <= startOffset) {
                            descriptionContainer.setTotalCount(0);
                        }
                    } catch (AuthModelException e) {
                        // Converts the auth error so that the outer catch applies the same page
                        // rule to it.
                        throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                    }
                } catch (ModelException e) {
                    // A "400" after the first page means there are no more pages
                    if (pageNumber > 1 && "400".equals(e.getCode())) {
                        descriptionContainer = null;
                    } else {
                        // Any other error, including a "400" on the first page, is thrown to the
                        // caller, and items already collected are discarded.
                        throw e;
                    }
                }
                // Stops on an ended page or an empty slice; the empty case also ends the loop when
                // the page offsets leave nothing.
                if (descriptionContainer == null || descriptionContainer.getResultList().isEmpty()) {
                    break;
                }
                list.addAll(descriptionContainer.getResultList());
                // A page with fewer than 20 items is taken as the last one; for example, 13 items
                // end the loop after they are added.
                if (descriptionContainer.getResultList().size() < pageSize) {
                    break;
                }
                pageNumber++;
            }
        }
        return list;
    }
}
