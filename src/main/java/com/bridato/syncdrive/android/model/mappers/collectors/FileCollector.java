/*
 * Turns list and detail requests into remote folder, file and search calls, then maps the returned
 * nodes into description items for the GUI. queryItems chooses between browsing a folder and
 * searching by the request's item type string. It fills a container with the total count and the
 * converted items, folders first. queryDetail fetches either a fixed first page of a folder or a
 * single file node, then builds one detail item chosen by the item type. Each manager is obtained
 * from its provider at call time and kept in a package-private field, so the instance holds
 * whichever manager it used last.
 */
package com.bridato.syncdrive.android.model.mappers.collectors;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.RemoteFolderManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class FileCollector {

    /**
     * Providers are only asked for a manager inside the query methods, never in the constructor,
     * so every query gets whatever instance the provider hands out at that moment.
     */
    private final Provider<RemoteFolderManagerEx> folderManagerExProvider;

    private final Provider<RemoteFolderManager> folderManagerProvider;

    private final Provider<SearchManager> searchManagerProvider;

    private final Provider<RemoteFileManager> fileManagerProvider;

    private final RemoteDescriptionFactory descriptionFactory;

    private final Converter converter;

    private final ApiConfigManager apiConfigManager;

    private final Log log;

    /**
     * Reassigned on each root browse in queryItems; it holds nothing before the first such call.
     */
    RemoteFolderManagerEx remoteFolderManagerEx;

    RemoteFolderManager remoteFolderManager;

    /**
     * Reassigned at the start of every queryDetail call.
     */
    RemoteFileManager remoteFileManager = null;

    SearchManager searchManager;

    /**
     * When true, even a root browse goes through the plain folder manager's listFolder instead of
     * the extended manager.
     */
    private final boolean mctStandAlone;

    @Inject
    public FileCollector(@Named("sync") Provider<RemoteFolderManagerEx> folderManagerExProvider,
            @Named("sync") Provider<RemoteFolderManager> folderManagerProvider,
            @Named("sync") Provider<SearchManager> searchManagerProvider,
            @Named("sync") Provider<RemoteFileManager> fileManagerProvider, Log log,
            Converter converter, RemoteDescriptionFactory descriptionFactory,
            ApiConfigManager apiConfigManager, @Named("isMctStandAlone") boolean mctStandAlone) {

        this.folderManagerExProvider = folderManagerExProvider;
        this.folderManagerProvider = folderManagerProvider;
        this.searchManagerProvider = searchManagerProvider;
        this.fileManagerProvider = fileManagerProvider;
        this.log = log;
        this.converter = converter;
        this.descriptionFactory = descriptionFactory;
        this.apiConfigManager = apiConfigManager;
        this.mctStandAlone = mctStandAlone;
    }

    /**
     * Runs a list query and sets the total count in the container.
     */
    public final DescriptionContainer<DescriptionItem> queryItems(
            FolderDetailQueryParameters params, ListQueryDto qdto, boolean moveParam)
            throws ModelException {
        DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        List<DescriptionItem> resultList = new ArrayList<DescriptionItem>();
        ItemRepositoryQuery query;
        // Because && binds tighter than ||, "ALL" leads to a browse only for a non-search DTO,
        // while the two folder-share types browse for any DTO. getTypeOfItem must not be null
        // here, since the first test calls equals on it.
        if (qdto.getTypeOfItem().equals("ALL") && !(qdto instanceof SearchQueryDto)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(qdto.getTypeOfItem())
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(qdto.getTypeOfItem())) {
            // BROWSE ALL

            params.setHeaderXTrans("slimBrowseAllFiles");
            // The first branch in the list is taken as the innermost folder; with no branches the
            // path stays empty.
            List<Path> branches = params.getListOfBranches();
            String path = "";
            if (!(branches.isEmpty())) {
                Path mostInnerChild = branches.get(0);
                path = mostInnerChild.getPath();
            }
            String url = converter.decodeUrl(path);
            // Only a decoded path of exactly "/" (case ignored) counts as the root, so for example
            // "/Photos" lists as an inner folder.
            boolean isRoot = url.equalsIgnoreCase("/");

            FolderNode folderNode;
            query = new ItemRepositoryQuery();
            String repo = qdto.getRepoName();
            // A null or empty repository name on the DTO falls back to the configured default
            // repository.
            if (repo == null || repo.equals("")) {
                repo = apiConfigManager.getDefaultRepositoryName();
            }
            query.setRepository(repo);

            if (isRoot && !mctStandAlone) {
                remoteFolderManagerEx = folderManagerExProvider.get();
                folderNode = remoteFolderManagerEx.fetchFolder(query, params);
            } else {
                // inner nodes: the first branch keeps the original path
                remoteFolderManager = folderManagerProvider.get();
                if (!(branches.isEmpty())) {
                    Path pathContainer = branches.get(0);
                    pathContainer.setPath(path);
                }
                folderNode = remoteFolderManager.listFolder(query, params);
            }

            // A null folder node leaves the total count unset and the result list empty. Folders
            // are added before files, so folder items always come first in the list.
            if (folderNode != null) {
                container.setTotalCount(folderNode.getTotalCount());
                if (folderNode.getFolders() != null) {
                    List<FolderNode> folders = folderNode.getFolders();
                    List<DescriptionItem> folderItem = toFolderItems(folders);
                    resultList.addAll(folderItem);
                }
                if (folderNode.getFiles() != null) {
                    List<FileNode> files = folderNode.getFiles();
                    List<DescriptionItem> fileItems = toFileItems(qdto, files);
                    resultList.addAll(fileItems);
                }
            }
        } else { // SEARCH
            ItemRepositoryQuery query1 = null;
            List<FileNode> res;
            SearchResult searchResult;
            // Media types go through searchFolder with the params alone, and their header is left
            // as the caller set it. All other types get the "slimSearch" header, and DOCUMENT
            // alone uses searchWithDetails.
            if (qdto.getTypeOfItem().equals("PICTURE")
                    || qdto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_TIMELINE")
                    || qdto.getTypeOfItem()
                            .equals("MOVIES_WITH_SPECIFIC_TIMELINE")
                    || qdto.getTypeOfItem().equals("MOVIE")
                    || qdto.getTypeOfItem().equals("GALLERY")
                    || qdto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_TIMELINE")) {
                searchManager = searchManagerProvider.get();
                searchResult = searchManager.searchFolder(params);
            } else {
                // Search cross folder
                params.setHeaderXTrans("slimSearch");
                if (qdto.getTypeOfItem().equals("DOCUMENT")) {
                    searchManager = searchManagerProvider.get();
                    searchResult = searchManager.searchWithDetails(query1, params);
                } else {
                    searchManager = searchManagerProvider.get();
                    searchResult = searchManager.search(query1, params);
                }
            }
            // A null search result leaves the total count unset and the list empty. A result with
            // null file nodes still sets the count.
            if (searchResult != null) {
                List<DescriptionItem> fileItems;
                container.setTotalCount(searchResult.getTotalCount());
                res = searchResult.getFileNodes();
                if (res != null) {
                    fileItems = toFileItems(qdto, res);
                    resultList.addAll(fileItems);
                }
            }
        }
        // The container always receives a list, which is empty when nothing was found.
        container.setResultList(resultList);
        return container;
    }

    /**
     * Creates one folder item per node, in input order. The callers check the list for null before
     * passing it in.
     */
    private List<DescriptionItem> toFolderItems(final List<FolderNode> result) {
        List<DescriptionItem> ret = new ArrayList<DescriptionItem>();
        for (FolderNode node : result) {
            DescriptionItem item = descriptionFactory.createFolderItem(node);
            ret.add(item);
        }
        return ret;
    }

    /**
     * Mutates the given item and returns that same instance, so it can be used inline in add.
     */
    private static DescriptionItem decorate(final DescriptionItem item, final int index,
            final ListQueryDto qdto) {
        item.setContentNumber(index);
        item.setSortInfo(qdto.getSorting());
        return item;
    }

    private List<DescriptionItem> toFileItems(final ListQueryDto qdto,
            final List<FileNode> fileItemsResult) {
        List<DescriptionItem> ret = new ArrayList<DescriptionItem>();
        // Content numbers are zero-based positions within the whole listing. With startItem 51,
        // the first item of this page gets 50, the next 51, and so on.
        int idx = qdto.getStartItem() - 1;
        // Plain "SONG" must match exactly, while the three song-filter types match ignoring case.
        if ("SONG".equals(qdto.getTypeOfItem())
                || qdto.getTypeOfItem().equalsIgnoreCase("SONG_WITH_SPECIFIC_ALBUM")
                || qdto.getTypeOfItem().equalsIgnoreCase("SONG_WITH_SPECIFIC_ARTIST")
                || qdto.getTypeOfItem().equalsIgnoreCase("SONG_WITH_SPECIFIC_GENRE")) {

            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item = descriptionFactory.createSongItem(fileNode);
                ret.add(decorate(item, idx++, qdto));
            }
        } else if ("MOVIE".equals(qdto.getTypeOfItem())
                || qdto.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_TIMELINE")) {

            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item = descriptionFactory.createMovieItem(fileNode);
                ret.add(decorate(item, idx++, qdto));
            }
        } else if ("PICTURE".equals(qdto.getTypeOfItem())
                || qdto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_TIMELINE")) {

            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item = descriptionFactory.createPictureItem(fileNode);
                ret.add(decorate(item, idx++, qdto));
            }
        } else if ("GALLERY".equals(qdto.getTypeOfItem())
                || qdto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_TIMELINE")) {

            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item;
                String mimeType = fileNode.getMimeType();
                // items without a mime type are treated as pictures
                boolean isPicture = TextUtils.isEmpty(mimeType) || mimeType.startsWith("image/");
                // For example "image/png" gives a picture item, and any other non-empty type such
                // as "video/mp4" gives a movie item.
                if (isPicture) {
                    item = descriptionFactory.createPictureItem(fileNode);
                } else {
                    item = descriptionFactory.createMovieItem(fileNode);
                }
                ret.add(decorate(item, idx++, qdto));
            }
        } else if ("DOCUMENT".equals(qdto.getTypeOfItem())) {
            // Document items and the fallback items are not passed through decorate, so they get
            // no content number or sort info.
            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item = descriptionFactory.createDocumentItem(fileNode);
                ret.add(item);
            }
        } else {
            for (FileNode fileNode : fileItemsResult) {
                DescriptionItem item = descriptionFactory.createItemForNode(fileNode, false);
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Needs fddto for its branches and version id; a null item type takes the file branch. Throws
     * a 404 ModelException when no file node can be found. Returns null when the item type has no
     * matching detail builder.
     */
    public final DetailDescriptionItem queryDetail(final FileDetailQueryParameters fddto,
            final QueryDto qdto) throws ModelException {

        FolderDetailQueryParameters detailQueryParameters = null;
        remoteFileManager = fileManagerProvider.get();
        FileNode file = null;

        FolderNode folderNode = null;
        ItemRepositoryQuery query = new ItemRepositoryQuery();
        // The repository is set to the one of the item's path only for an ItemQueryDto. Otherwise
        // the query has no repository.
        if (qdto instanceof ItemQueryDto) {
            String path = ((ItemQueryDto) qdto).getPath() == null ? null : ((ItemQueryDto) qdto).getPath().getRepositoryName();
            query.setRepository(path);
        }
        // This is a substring test, but the item is only built for an exact "BROWSE FOLDER"
        // further down. A type that merely contains it lists the folder and still returns null.
        if (qdto.getTypeOfItem() != null && qdto.getTypeOfItem().contains("BROWSE FOLDER")) {
            RemoteFolderManager folderManager = folderManagerProvider.get();
            detailQueryParameters = new FolderDetailQueryParameters();
            detailQueryParameters.setListOfBranches(fddto.getListOfBranches());
            detailQueryParameters.setVersionUid(fddto.getVersionUid());
            // Requests page 1 with 50 entries, sorted by type descending and then name ascending,
            // with deleted entries left out.
            detailQueryParameters.setPage(1);
            detailQueryParameters.setCount(50);
            detailQueryParameters.setHeaderXTrans("hsSlimFolderMeta");
            SortInfoDto sorting = new SortInfoDto();
            sorting.setField("type,name");
            sorting.setSortType("desc,asc");
            detailQueryParameters.setSort(sorting);
            detailQueryParameters.setShowDeleted(false);
            folderNode = folderManager.listFolder(query, detailQueryParameters);
        } else {
            // The plain file lookup runs first. The Info lookup is only a fallback when that
            // returns null and the DTO asks for the "Info" action.
            file = remoteFileManager.getFileNode(query, fddto);
            // if requested is Info meta
            if (file == null && qdto instanceof ItemQueryDto
                    && "Info".equals(((ItemQueryDto) qdto).getFileInfoAction())) {
                file = remoteFileManager.getFileNodeInfo(query, fddto);
            }
            if (file == null) {
                // no file in the cloud
                // was deleted from MyFiles using another device for ex.
                throw new ModelException(HttpURLConnection.HTTP_NOT_FOUND,
                        "Your file\nmay have been deleted from your Cloud using another device.");
            }
        }
        DetailDescriptionItem ret = null;
        // A file whose type is not PICTURE, SONG, MOVIE or DOCUMENT, such as "ALL", leaves ret
        // null.
        if (folderNode != null && "BROWSE FOLDER".equals(qdto.getTypeOfItem())) {
            ret = descriptionFactory.createFolderDetailItem(folderNode);
        } else if (file != null) {

            if ("PICTURE".equals(qdto.getTypeOfItem())) {
                ret = descriptionFactory.createPictureDetailItem(file);
            } else if ("SONG".equals(qdto.getTypeOfItem())) {
                ret = descriptionFactory.createSongDetailItem(file);
            } else if ("MOVIE".equals(qdto.getTypeOfItem())) {
                ret = descriptionFactory.createMovieDetailItem(file);
            } else if ("DOCUMENT".equals(qdto.getTypeOfItem())) {
                String mimeType = descriptionFactory.resolveMimeType(file);
                // A null mime type or the generic "application/octet-stream" yields a
                // not-supported detail item instead of a document item.
                if (mimeType != null && !mimeType.equals("application/octet-stream")) {
                    ret = descriptionFactory.createDocumentDetailItem(file);
                } else {
                    ret = descriptionFactory.createNotSupportedDetailItem(file);
                }
            }
        }
        return ret;
    }
}
