/*
 * Builds one page of list results for a ListQueryDto. The DTO is mapped to folder query
 * parameters, then either a folder browse or a search runs against the remote repository, and the
 * returned folder and file nodes become DescriptionItems in one working list, folders first. That
 * full result may be cached through the controller, then trimmed to the requested start and end
 * window and returned as a final container. Every service, factory and cache comes from the
 * FilesQueryController passed in, so a wrapper holds no state beyond that reference and can be
 * created per query.
 */
package com.bridato.syncdrive.android.model.workers;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.auth.AuthModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FilesQueryController$FileQueryWrapper {

    final FilesQueryController controller;

    FilesQueryController$FileQueryWrapper(FilesQueryController controller) {
        this.controller = controller;
    }

    /**
     * Expects params[0] to be a ListQueryDto and casts it without a check; other entries are
     * ignored. Both ModelException and AuthModelException from the remote managers pass straight
     * to the caller.
     */
    protected final DescriptionContainer<DescriptionItem> fetchContainer(Object... params) throws ModelException, AuthModelException {

        final DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        final List<DescriptionItem> resultList = Collections.synchronizedList(new ArrayList<DescriptionItem>());

        final ListQueryDto listQueryDto = (ListQueryDto) params[0];
        FolderDetailQueryParameters queryParameters = controller.queryMapper.toQueryParameters(listQueryDto);

        // This flag only matters on the browse path, where a mapped type of "ALL" leaves the
        // X-Trans header untouched; the search path sets its own header regardless.
        boolean isHeaderRequired = !queryParameters.getTypeOfItem().equals("ALL");

        DescriptionContainer<DescriptionItem> subContainer = new DescriptionContainer<DescriptionItem>();
        List<FolderNode> folderNodes = null;
        List<DescriptionItem> subContainerList = new ArrayList<DescriptionItem>();

        String baseFolderPath = "";
        List<Path> listOfBranches = queryParameters.getListOfBranches();
        if (!listOfBranches.isEmpty()) {
            baseFolderPath = listOfBranches.get(0).getPath();
        }
        // A base path that decodes to "/" is fetched through fetchFolder on the extended manager;
        // any other path goes to listFolder on the plain folder manager.
        boolean isRootShared = controller.converter.decodeUrl(baseFolderPath).equalsIgnoreCase
                ("/");
        ItemRepositoryQuery q = new ItemRepositoryQuery();
        String repositoryName = listQueryDto.getRepoName();
        if (repositoryName == null || repositoryName.equals("")) {
            repositoryName = controller.apiConfigManager.getDefaultRepositoryName();
        }
        q.setRepositoryName(repositoryName);
        // Browse is used for "ALL" queries that are not searches and for the two specific-folder
        // share types; every other type, including an "ALL" SearchQueryDto, falls to the search
        // branch.
        if ((listQueryDto.getTypeOfItem().equals("ALL") && !(listQueryDto
                instanceof SearchQueryDto)) || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(listQueryDto
                .getTypeOfItem()) ||
                "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(listQueryDto.getTypeOfItem())) {
            // Query using browse command
            if (isHeaderRequired) {
                queryParameters.setHeaderXTrans("slimBrowseAllFiles");
            }
            FolderNode folderNode = null;
            if (isRootShared) {
                folderNode = controller.remoteFolderManagerExProvider.get().fetchFolder(q, queryParameters);
            } else {
                if (!listOfBranches.isEmpty()) {
                    listOfBranches.get(0).setPath(baseFolderPath);
                }
                folderNode = controller.remoteFolderManagerProvider.get().listFolder(q, queryParameters);
            }
            if (folderNode != null) {
                // The total comes from the server response rather than being counted from the
                // nodes added below.
                subContainer.setTotalCount(folderNode.getTotalCount());
                folderNodes = folderNode.getFolders();

                if (folderNodes != null) {
                    subContainerList.addAll(toFolderItems(listQueryDto, folderNodes));
                }
                List<FileNode> fileNodes = folderNode.getFiles();
                if (fileNodes != null) {
                    List<DescriptionItem> list = toFileItems(listQueryDto, fileNodes);
                    subContainerList.addAll(list);
                }
            }
        } else {
            // Query using search command
            SearchResult searchResult = null;
            int subFolderCount = 0;
            // Picture, movie and gallery types call searchFolder with no X-Trans header and add no
            // folder items, so subFolderCount stays 0 for them.
            if (listQueryDto.getTypeOfItem().equals("PICTURE") || listQueryDto.getTypeOfItem().equals
                    ("PICTURES_WITH_SPECIFIC_TIMELINE") || listQueryDto.getTypeOfItem().equals(
                    "MOVIES_WITH_SPECIFIC_TIMELINE") || listQueryDto.getTypeOfItem().equals("MOVIE") ||
                    listQueryDto.getTypeOfItem().equals("GALLERY") || listQueryDto.getTypeOfItem().equals(
                    "GALLERY_WITH_SPECIFIC_TIMELINE")) {

                //Search without the X-Trans header
                searchResult = controller.searchManagerProvider.get().searchFolder(queryParameters);
            } else {
                queryParameters.setHeaderXTrans("slimSearch");
                if (listQueryDto.getTypeOfItem().equals("DOCUMENT") || listQueryDto.getTypeOfItem().equals
                        ("DOCUMENT_FAVORITES")) {
                    // Documents use searchWithDetails and, like the media types, list no folders.
                    searchResult = controller.searchManagerProvider.get().searchWithDetails(null, queryParameters);
                } else {
                    searchResult = controller.searchManagerProvider.get().search(null, queryParameters);
                    // For the remaining types the search is followed by a recursive folder walk
                    // from "/" that adds matching folders ahead of the file items; the walk
                    // rewrites the branches and page in queryParameters, so it has to run after
                    // the search call that reads them.
                    List<FolderNode> subFolderNodes = controller.searchFolders(q, queryParameters, "/",
                            listQueryDto, null);
                    if (subFolderNodes != null) {
                        subFolderCount = subFolderNodes.size();
                        subContainerList.addAll(toFolderItems(listQueryDto, subFolderNodes));
                    }
                }
            }
            int count = 0;
            if (searchResult != null) {
                List<FileNode> fileNodes = searchResult.getFileNodes();
                if (fileNodes != null) {
                    // The file count is the server's result count and is taken only when file
                    // nodes are present; for example a result count of 57 plus 3 matching folders
                    // gives a total of 60.
                    count = searchResult.getResultCount();
                    List<DescriptionItem> list = toFileItems(listQueryDto, fileNodes);
                    subContainerList.addAll(list);
                }
            }

            subContainer.setTotalCount(count + subFolderCount);
        }

        subContainer.setResultList(subContainerList);

        // The cache key is mapped again from the DTO instead of reusing queryParameters, which the
        // header and folder-walk steps above have changed.
        if(controller.shouldUseCache(listQueryDto)) {
            controller.listCacheManager.putDescriptionContainer(controller.queryMapper.toQueryParameters(listQueryDto), subContainer);
        }

        subContainer.setStartItem(listQueryDto.getStartItem());
        subContainer.setEndItem(listQueryDto.getEndItem());
        resultList.addAll(subContainer.getResultList());
        container.setTotalCount(subContainer.getTotalCount());

        // Converts the 1-based item window into indices within the fetched page: if
        // calculatePageStart returned 40 for startItem 41 and endItem 60, start is 0 and end is
        // 20, and with only 12 fetched items end is clamped to 12, giving subList(0, 12).
        int start = listQueryDto.getStartItem() - controller.calculatePageStart(listQueryDto.getStartItem(), listQueryDto) - 1;
        int end = (listQueryDto.getEndItem() - controller.calculatePageStart(listQueryDto.getStartItem(), listQueryDto));
        if (end >= resultList.size()) {
            end = resultList.size();
        }
        if (end > start) {
            // subList returns a view backed by the synchronized resultList, not a copy.
            container.setResultList(resultList.subList(start, end));
        } else {
            container.setResultList(new ArrayList<DescriptionItem>());
        }

        container.setStartItem(listQueryDto.getStartItem());
        container.setEndItem(listQueryDto.getEndItem());
        container.setFinalContainer(true);
        container.setFirstContainer(false);
        // An empty window also zeroes the total, overriding the count copied from subContainer
        // above.
        if (end <= start) container.setTotalCount(0);
        // The DTO hash serves as the container uid, the same value queryFiles assigns to a cached
        // container for the same query.
        container.setUid(listQueryDto.hashCode());
        return container;
    }

    /**
     * Maps file nodes to items by the query's item type; only song, movie, picture and gallery
     * items get a content number and sort info, while document and other items only receive their
     * offline state.
     */
    private List<DescriptionItem> toFileItems(final ListQueryDto listQuery, List<FileNode> fileNodes) {

        List<DescriptionItem> container = new ArrayList<DescriptionItem>();

        // Content numbers are zero-based positions in the whole list: with startItem 21 the first
        // file gets 20, the next 21, and so on. Folder items take no numbers, so they do not shift
        // this count.
        int resultsCounter = listQuery.getStartItem() - 1;

        if ("SONG".equals(listQuery.getTypeOfItem()) || listQuery.getTypeOfItem().equalsIgnoreCase
                ("SONG_FAVORITES") || listQuery.getTypeOfItem().equalsIgnoreCase(
                "SONG_WITH_SPECIFIC_ALBUM") || listQuery.getTypeOfItem().equalsIgnoreCase(
                "SONG_WITH_SPECIFIC_ARTIST") || listQuery.getTypeOfItem().equalsIgnoreCase(
                "SONG_WITH_SPECIFIC_GENRE")) {
            for (FileNode f : fileNodes) {
                container.add(prepareItem(controller.descriptionFactory.createSongItem(f), resultsCounter++, listQuery));
            }
        } else if ("MOVIE".equals(listQuery.getTypeOfItem()) || listQuery.getTypeOfItem().equals
                ("MOVIES_WITH_SPECIFIC_TIMELINE") || listQuery.getTypeOfItem().equals(
                "VIDEO_FAVORITES")) {
            for (FileNode f : fileNodes) {
                container.add(prepareItem(controller.descriptionFactory.createMovieItem(f), resultsCounter++, listQuery));
            }
        } else if ("PICTURE".equals(listQuery.getTypeOfItem()) || listQuery.getTypeOfItem().equals
                ("PICTURES_WITH_SPECIFIC_TIMELINE") || listQuery.getTypeOfItem().equals(
                "PICTURE_FAVORITES")) {
            for (FileNode f : fileNodes) {
                container.add(prepareItem(controller.descriptionFactory.createPictureItem(f), resultsCounter++, listQuery));
            }

        } else if ("GALLERY".equals(listQuery.getTypeOfItem()) || listQuery.getTypeOfItem().equals
                ("GALLERY_WITH_SPECIFIC_TIMELINE") || listQuery.getTypeOfItem().equals(
                "GALLERY_FAVORITES")) {
            for (FileNode f : fileNodes) {
                String mimeType = f.getMimeType();
                // Items without a mime type are treated as pictures
                boolean isImage = TextUtils.isEmpty(mimeType) || mimeType.startsWith("image/");
                // Any mime type that does not start with "image/" produces a movie item.
                DescriptionItem item = isImage ? controller.descriptionFactory.createPictureItem(f) : controller.descriptionFactory.createMovieItem
                        (f);
                container.add(prepareItem(item, resultsCounter++, listQuery));
            }

        } else if ("DOCUMENT".equals(listQuery.getTypeOfItem())) {
            for (FileNode f : fileNodes) {
                container.add(Utils.applyOfflineState(controller.descriptionFactory.createDocumentItem(f), controller.dataStorage, controller.downloadQueue, controller.apiConfigManager, "FilesQueryController"));
            }
        } else {
            // Any other type
            for (FileNode f : fileNodes) {
                DescriptionItem item = controller.descriptionFactory.createItemForNode(f, false);
                // File items from a share query get both the share uid and the server, whereas
                // toFolderItems copies only the uid.
                if (listQuery instanceof ShareResourcesQueryDto) {
                    item.setShareUid(((ShareResourcesQueryDto) listQuery).getShareUid());
                    item.setServer(((ShareResourcesQueryDto) listQuery).getServer());
                }
                container.add(Utils.applyOfflineState(item, controller.dataStorage, controller.downloadQueue, controller.apiConfigManager, "FilesQueryController"));
            }
        }
        return container;
    }

    private DescriptionItem prepareItem(DescriptionItem item, int id, ListQueryDto listQuery) {
        item.setContentNumber(id);
        item.setSortInfo(listQuery.getSorting());
        return Utils.applyOfflineState(item, controller.dataStorage, controller.downloadQueue, controller.apiConfigManager, "FilesQueryController");
    }

    /**
     * Folder items get no content number, sort info or offline state, only the share uid when the
     * query is a ShareResourcesQueryDto.
     */
    private List<DescriptionItem> toFolderItems(QueryDto listQueryDto, List<FolderNode> folderNodes) {

        List<DescriptionItem> container = new ArrayList<DescriptionItem>();

        for (FolderNode f : folderNodes) {
            DescriptionItem item = controller.descriptionFactory.createFolderItem(f);
            if (listQueryDto instanceof ShareResourcesQueryDto) {
                item.setShareUid(((ShareResourcesQueryDto) listQueryDto).getShareUid());
            }
            container.add(item);
        }
        return container;
    }
}
