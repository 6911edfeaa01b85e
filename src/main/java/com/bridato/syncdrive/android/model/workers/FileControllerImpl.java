/*
 * Serves the file-list model's requests as a singleton. List queries are routed by their item-type
 * string to the summary, playlist, repository or plain file query controllers, and detail lookups
 * go through the query mapper to the file collector. Deletes go to the remote file or folder
 * manager: same-parent file batches are split into chunks by summed path length, and the list
 * cache is cleared before each remote delete. Paging helpers fetch 20-item pages by rewriting the
 * paging fields of the caller's ListQueryDto; getAllItems stops at a short or empty page,
 * collectSongHashes at an empty one. Space checks go to the local file manager or to the remote
 * file manager with a byte size.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.EndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.mappers.collectors.FileCollector;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class FileControllerImpl implements FileController {

    private EndPoint.CacheMode cacheMode = EndPoint.CacheMode.DEFAULT;

    private final FilesQueryController filesQueryController;

    private final PlaylistQueryController playlistQueryController;

    private final RepositoryQueryController repositoryQueryController;

    private final FileCollector fileCollector;

    private final SummaryQueryController summaryQueryController;

    protected final RemoteFileManager remoteFileManager;

    protected final ApiConfigManager apiConfigManager;

    protected final LocalFileManager localFileManager;

    private final QueryMapper queryMapper;

    private final ListCacheManager listCacheManager;

    private final Converter converter;

    private final Log logger;

    private final Provider<RemoteFolderManager> remoteFolderManagerProvider;

    @Inject
    public FileControllerImpl(Log logger, SummaryQueryController summaryQueryController,
            FilesQueryController filesQueryController, PlaylistQueryController playlistQueryController,
            RepositoryQueryController repositoryQueryController, FileCollector fileCollector,
            @Named("sync") RemoteFileManager remoteFileManager, ApiConfigManager apiConfigManager,
            LocalFileManager localFileManager, QueryMapper queryMapper,
            ListCacheManager listCacheManager, Converter converter,
            @Named("sync") Provider<RemoteFolderManager> remoteFolderManagerProvider) {
        this.logger = logger;
        this.remoteFileManager = remoteFileManager;
        this.summaryQueryController = summaryQueryController;
        this.filesQueryController = filesQueryController;
        this.playlistQueryController = playlistQueryController;
        this.repositoryQueryController = repositoryQueryController;
        this.fileCollector = fileCollector;
        this.apiConfigManager = apiConfigManager;
        this.localFileManager = localFileManager;
        this.queryMapper = queryMapper;
        this.listCacheManager = listCacheManager;
        this.converter = converter;
        this.remoteFolderManagerProvider = remoteFolderManagerProvider;
    }

    @Override
    public final DescriptionContainer<DescriptionItem> queryItems(
            ListQueryDto queryDto,
            final ListGuiCallback<DescriptionContainer<DescriptionItem>> guiCallback) {
        // Type matching is exact and case-sensitive. A null or unlisted type fails every check and
        // falls through to the plain file query with false, while PICTURE_ITEM reaches the same
        // controller with true.
        if ("ALBUMS".equals(queryDto.getTypeOfItem())
                || "ARTISTS".equals(queryDto.getTypeOfItem())
                || "MONTH_TIMELINE_IMAGES".equals(queryDto.getTypeOfItem())
                || "MONTH_TIMELINE_VIDEOS".equals(queryDto.getTypeOfItem())
                || "MONTH_TIMELINE_GALLERY".equals(queryDto.getTypeOfItem())
                || "GENRES".equals(queryDto.getTypeOfItem())) {
            return summaryQueryController.querySummary(queryDto, guiCallback);
        }
        if ("PLAYLISTS".equals(queryDto.getTypeOfItem())
                || "COLLECTIONS".equals(queryDto.getTypeOfItem())
                || "PICTURE_ALBUMS".equals(queryDto.getTypeOfItem())
                || "GALLERY_ALBUMS".equals(queryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())
                || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())
                || "PICTURE_ITEM_FROM_PLAYLIST".equals(queryDto.getTypeOfItem())
                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(queryDto
                        .getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(queryDto
                        .getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                        .getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                        .getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto
                        .getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto
                        .getTypeOfItem())) {
            return playlistQueryController.query(queryDto, guiCallback);
        } else if ("PICTURE_ITEM".equals(queryDto.getTypeOfItem())) {
            return filesQueryController.queryFiles(queryDto, guiCallback, true);
        } else if ("REPOSITORY".equals(queryDto.getTypeOfItem())) {
            return repositoryQueryController.query(queryDto, guiCallback);
        } else {
            return filesQueryController.queryFiles(queryDto, guiCallback, false);
        }
    }

    @Override
    public final DetailDescriptionItem getItemDetail(ItemQueryDto itemQueryDto)
                                                        throws ModelException {
        FileDetailQueryParameters fileDetailQueryParameters =
                queryMapper.toFileDetailQueryParameters(itemQueryDto);
        // The collector receives both the mapped detail parameters and the original DTO.
        return fileCollector.queryDetail(fileDetailQueryParameters, itemQueryDto);
    }

    @Override
    public final Path deleteItem(ItemQueryDto queryDto) throws ModelException {
        ItemRepositoryQuery repositoryQuery = new ItemRepositoryQuery();
        // The same path feeds both the repository query and the one-element branch list of the
        // delete parameters.
        repositoryQuery.setPath(queryDto.getPath());
        DeleteQueryParameters
            deleteQueryParameters = new DeleteQueryParameters();
        List<Path> paths = new ArrayList<>();
        paths.add(queryDto.getPath());
        deleteQueryParameters.setListOfBranches(paths);
        // The cache is cleared before the remote call, so it is cleared even if the delete then
        // throws.
        listCacheManager.invalidate();
        String itemType = queryDto.getTypeOfItem();
        // Only a type equal to BROWSE FOLDER, ignoring case, takes the folder route; null and
        // every other type are deleted as files.
        if (itemType != null && itemType.equalsIgnoreCase("BROWSE FOLDER")) {
            RemoteFolderManager remoteFolderManager = remoteFolderManagerProvider.get();
            remoteFolderManager.deleteFolder(repositoryQuery, deleteQueryParameters);
        } else {
            remoteFileManager.deleteFile(repositoryQuery, deleteQueryParameters);
        }
        // Returns the input path rather than anything from the remote manager, which is what
        // deleteItems collects.
        return queryDto.getPath();
    }

    public final boolean collectSongHashes(QueryDto query, ArrayList<Integer> hashCodes)
            throws ModelException, AuthModelException {
        // Anything but a ListQueryDto returns false at once. Otherwise every 20-item page is read
        // into memory first, stopping only at the first empty page, so nothing is deleted until
        // listing ends; queryPage rewrites the paging fields of the query passed in.
        if (query instanceof ListQueryDto) {
            final List<DescriptionContainer> subContainers = new ArrayList<>();
            int batchNumber = 1;
            DescriptionContainer<DescriptionItem> container;
            do {
                container = queryPage((ListQueryDto) query,
                                        20, batchNumber++);
                if (!container.getResultList().isEmpty()) {
                    subContainers.add(container);
                } else {
                    break;
                }
            } while (true);

            // Delete page by page; stop with false once a page deletes nothing
            boolean allDeleted = true;
            for (DescriptionContainer<DescriptionItem> subContainer : subContainers) {
                List<DescriptionItem> items = subContainer.getResultList();
                List<ItemQueryDto> deleteFilesList = new ArrayList<>();
                for (DescriptionItem item : items) {
                    if (item instanceof SongDescriptionItem) {
                        // Hashes are added before the page is deleted, so a page whose delete
                        // throws still leaves its song hashes in the caller's list. Non-song items
                        // are deleted but not hashed.
                        hashCodes.add(item.hashCode());
                    }
                    ItemQueryDto deleteItem = new ItemQueryDto();
                    // Each delete DTO carries only a path built from getIdPathFile and no type, so
                    // none is treated as a folder and deleteItems may batch them.
                    deleteItem.setPath(new Path(item.getIdPathFile()));
                    deleteFilesList.add(deleteItem);
                }
                List<Path> deletedPaths = deleteItems(deleteFilesList);
                if (deletedPaths.isEmpty()) {
                    allDeleted = false;
                    break;
                }
            }
            return allDeleted;
        }
        return false;
    }

    public final ArrayList<DescriptionItem> getAllItems(QueryDto queryDto) throws ModelException {
        ArrayList<DescriptionItem> allItems = new ArrayList<DescriptionItem>();
        // A non-ListQueryDto yields an empty list. Otherwise pages of 20 are appended until
        // queryPage returns null, a page is empty, or a page holds fewer than 20 items.
        if (queryDto instanceof ListQueryDto) {
            int batchNumber = 1;
            DescriptionContainer<DescriptionItem> descriptionContainer;
            try {
                while ((descriptionContainer =
                        queryPage((ListQueryDto) queryDto, 20, batchNumber++))
                        != null) {
                    if (descriptionContainer.getResultList().isEmpty()) {
                        break;
                    }
                    allItems.addAll(descriptionContainer.getResultList());
                    // A page shorter than the page size is the last one
                    if (descriptionContainer.getResultList().size() < 20) {
                        break;
                    }
                }
            } catch (ModelException e) {
                // A 400 code ends paging quietly and returns the items gathered so far; any other
                // ModelException propagates.
                if ("400".equals(e.getCode())) {
                    descriptionContainer = null;
                } else {
                    throw e;
                }
            } catch (AuthModelException e) {
                if ("400".equals(e.getCode())) {
                    descriptionContainer = null;
                } else {
                    // Other AuthModelExceptions are rethrown as ModelException with the same code,
                    // message and cause, so callers see one checked type.
                    throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                }
            }
        }
        return allItems;
    }

    private static int pageOffset(int offset, int pageSize) {
        // Gives the zero-based index where the page holding a one-based item position begins. With
        // pageSize 20, offset 21 leaves remainder 1, giving 1*20 = 20. Offset 40 is an exact
        // multiple, giving (2-1)*20 = 20, and offset 1 gives 0. Offset 0 would give -20.
        if (offset % pageSize != 0) {
            return (offset / pageSize) * pageSize;
        } else {
            return ((offset / pageSize) - 1) * pageSize;
        }
    }

    private DescriptionContainer<DescriptionItem> queryPage(ListQueryDto queryDto,
                                                            int pageSize, int pageNumber)
                                                                    throws ModelException, AuthModelException {
        // Page numbers are one-based: page 2 of 20 gets start 21 and end 41. These must be set
        // before the mapper reads the DTO below.
        queryDto.setPageSize(pageSize);
        queryDto.setStartItem((pageNumber - 1) * pageSize + 1);
        queryDto.setEndItem(pageNumber * pageSize + 1);
        final DescriptionContainer<DescriptionItem>
            returnContainer = new DescriptionContainer<DescriptionItem>();
        final List<DescriptionItem> resultList = Collections
                       .synchronizedList(new ArrayList<DescriptionItem>());
        returnContainer.setResultList(resultList);
        final FolderDetailQueryParameters queryParameters =
                queryMapper.toFolderDetailQueryParameters(queryDto);
        // The page is marked both first and final, and its total count is first copied from the
        // collector's result.
        returnContainer.setFinalContainer(true);
        returnContainer.setFirstContainer(true);
        final DescriptionContainer<DescriptionItem> container = fileCollector
                .queryItems(queryParameters, queryDto, true);
        returnContainer.setTotalCount(container.getTotalCount());
        resultList.addAll(container.getResultList());
        // Start is always a multiple of pageSize plus one, so pageOffset(start) is start - 1 and
        // firstNeededIndex is 0. For page 2 this is 21 - 20 - 1 = 0.
        int reducedEndItem = queryDto.getStartItem() - pageOffset(queryDto.getStartItem(),
                pageSize)
                     - 1;
        int firstNeededIndex = reducedEndItem;
        // lastNeededIndex is end minus the same offset: 41 - 20 = 21, a window of pageSize + 1
        // entries that is then clamped to the result count.
        reducedEndItem = queryDto.getEndItem()
                                - pageOffset(queryDto.getStartItem(), pageSize);
        int lastNeededIndex = reducedEndItem;
        if (lastNeededIndex >= resultList.size()) {
            lastNeededIndex = resultList.size();
        }
        // An empty window, as when the collector returns nothing, keeps the empty list and forces
        // the total count to 0. Otherwise the list becomes a subList view of the synchronized
        // list.
        if (lastNeededIndex <= firstNeededIndex) {
            returnContainer.setTotalCount(0);
        } else {
            returnContainer.setResultList(resultList.subList(firstNeededIndex, lastNeededIndex));
        }
        return returnContainer;
    }

    /**
     * Checks that all the ItemQueryDtos passed in are from the same parent and none is a folder
     * @param deleteFilesList list of ItemQueryDto to delete
     * @return True if all are files from the same parent, false otherwise
     */
    private static boolean isSameParentBatch(List<ItemQueryDto> deleteFilesList) {
        boolean isSame = true;
        // The list must be non-empty, because get(0) is read unguarded. The first item is compared
        // with itself, so a single non-folder item counts as a batch.
        ItemRepositoryQuery firstBranchRepoQuery = new ItemRepositoryQuery();
        // One query object is reused for every item by resetting its path.
        ItemRepositoryQuery currentBranchRepoQuery = new ItemRepositoryQuery();
        firstBranchRepoQuery.setPath(deleteFilesList.get(0).getPath());
        for (ItemQueryDto currentItemQueryDto : deleteFilesList) {
            currentBranchRepoQuery.setPath(currentItemQueryDto.getPath());
            if (!currentBranchRepoQuery.getParentPath().equals(firstBranchRepoQuery
                    .getParentPath())) {
                isSame = false;
                break;
            }
            // A null type passes this check, because equalsIgnoreCase with null is false.
            if ("BROWSE FOLDER".equalsIgnoreCase(
                    currentItemQueryDto.getTypeOfItem())) {
                isSame = false;
                break;
            }
        }
        return isSame;
    }

    @Override
    public final List<Path> deleteItems(List<ItemQueryDto> deleteFilesList) throws ModelException {

        // Empty input throws IndexOutOfBoundsException from isSameParentBatch. Either route
        // returns every input path in input order.
        List<Path> returnList = new ArrayList<>();

        // Do we support batch deletion?
        if (isSameParentBatch(deleteFilesList)) {
            // maxList and maxSize hold the current chunk and the sum of its getLength values.
            List<Path> maxList = new ArrayList<>();
            int maxSize = 0;

            DeleteQueryParameters deleteParametersHolder = new DeleteQueryParameters();

            ItemRepositoryQuery repositoryQuery = new ItemRepositoryQuery();
            // Every chunk is sent with a repository query built from the first item's path, since
            // the batch shares one parent.
            repositoryQuery.setPath(deleteFilesList.get(0).getPath());
            for (int i = 0; i < deleteFilesList.size(); i++) {
                Path currentPath = deleteFilesList.get(i).getPath();
                maxList.add(currentPath);
                returnList.add(currentPath);
                // The cache is cleared once per item, each time before that item's chunk is sent.
                listCacheManager.invalidate();
                maxSize += currentPath.getLength();
                if (i < deleteFilesList.size() - 1) {
                    // A chunk is flushed when adding the next path would push the sum past 20000.
                    // With lengths 15000, 6000 and 3000, 15000 + 6000 exceeds the limit, so [p0]
                    // is sent. Then 6000 + 3000 fits, and the last item sends [p1, p2]. A single
                    // path over 20000 still goes alone.
                    if ((((deleteFilesList.get(i + 1).getPath().getLength() + maxSize)
                            > 20000))) {
                        // peek ahead to see if the next file will exceed MAX
                        deleteParametersHolder.setListOfBranches(maxList);
                        remoteFileManager.deleteFile(repositoryQuery, deleteParametersHolder);
                        // A new holder and a new list start the next chunk instead of reusing the
                        // ones just sent.
                        deleteParametersHolder = new DeleteQueryParameters();
                        maxList = new ArrayList<>();
                        maxSize = 0;
                    }
                } else {
                    // The last set of files
                    deleteParametersHolder.setListOfBranches(maxList);
                    remoteFileManager.deleteFile(repositoryQuery, deleteParametersHolder);
                }
            }
        } else {
            // Mixed parents or any folder fall back to one deleteItem call per item. Each call
            // clears the cache and picks the file or folder manager by type.
            for (ItemQueryDto itemQueryDto : deleteFilesList) {
                returnList.add(deleteItem(itemQueryDto));
            }
        }

        return returnList;
    }

    @Override
    public final Boolean checkFreeSpace(long bytes) {
        try {
            // The byte count is checked against the configured max upload size value. Any
            // exception, including one from reading that config, becomes null, so callers get
            // true, false or null.
            return localFileManager.isBelowLimit(bytes,
                    apiConfigManager.getMaxUploadSizeKb());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Boolean hasSpaceForFile(FileDetailQueryParameters params, boolean forUpload)
            throws ModelException {
        // Null params, or a null or empty branch list, return null rather than false.
        if (params == null) {
            return null;
        }
        List<Path> listOfBranches = params.getListOfBranches();
        List<Path> branches;
        if (listOfBranches != null && !listOfBranches.isEmpty()) {
            branches = new ArrayList<Path>();
            branches.add(listOfBranches.get(0));
        } else {
            return null;
        }
        // Only the first branch is measured, as a local file. File.length returns 0 for a missing
        // path, so such a file is checked as size 0.
        long fileSize = new File(branches.get(0).getPath()).length();
        return remoteFileManager.markFavorite(fileSize, forUpload);
    }

    @Override
    public final Boolean hasSpaceForBytes(long fileSize, boolean forUpload) throws ModelException {
        // Uses the same remote check as hasSpaceForFile, but with the caller's size and no local
        // file read.
        return remoteFileManager.markFavorite(fileSize, forUpload);
    }
}
