/*
 * Adds or updates playlist items as an asynchronous task and reports the resulting item IDs, or a
 * ModelException, through a GuiCallback. When a list query is given, the background step pages
 * through the query's current items with FileCollector, appends the requested itemIds that are not
 * already there, and sends the merged array to PlaylistManager. Without a query it sends itemIds
 * as given. An empty albumId selects updatePlaylistItems and any other albumId selects
 * addPlaylistItems. onPreExecute registers the task on the callback, the background step clears
 * it, and onPostExecute turns a null result into onError with the stored exception.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.mappers.collectors.FileCollector;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdatePlaylistsAlbumsTask extends AsyncTask<Void, Void, String[]>
{
    /**
     * Items requested per page; a page that yields fewer repo paths than this ends the paging
     * loop.
     */
    private static final int PAGE_SIZE = 100;

    private final String          parentId;

    private final String          albumId;

    private final String          playlistId;

    private final String[]        itemIds;

    private final String          containerId;

    private final GuiCallback<String[]> callback;

    private final PlaylistManager playlistManager;

    private final FileCollector   fileCollector;

    private final QueryMapper     queryMapper;

    private final ListQueryDto    query;

    /**
     * Set only in updatePlaylist's catch blocks and read by onPostExecute when the result is null.
     */
    private ModelException exception = null;

    public UpdatePlaylistsAlbumsTask(Log log,
                                     PlaylistManager playlistManager,
                                     QueryMapper queryMapper,
                                     FileCollector fileCollector,
                                     String parentId,
                                     String albumId,
                                     String playlistId,
                                     String[] itemIds,
                                     String containerId,
                                     ListQueryDto query,
                                     GuiCallback<String[]> callback)
    {
        super(log);
        this.playlistManager = playlistManager;
        this.queryMapper = queryMapper;
        this.fileCollector = fileCollector;
        this.parentId = parentId;
        this.albumId = albumId;
        this.playlistId = playlistId;
        this.itemIds = itemIds;
        this.containerId = containerId;
        this.callback = callback;
        this.query = query;
    }

    @Override
    protected void onPreExecute() {
        callback.setTask(this);
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result == null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(result);
        }
    }

    @Override
    protected String[] doInBackground(Void... params) {
        return updatePlaylist();
    }

    private String[] updatePlaylist() {
        // Starts as the caller's itemIds. It is replaced by the merged array in query mode and by
        // null on failure, and null is the error signal for onPostExecute.
        String[] resultItemIds = itemIds;
        try {
            callback.setTask(null);
            if (query != null) {
                int startItem;
                int teoreticalMax;
                int pageCount = 0;
                ArrayList<String> items = new ArrayList<>();
                // Collect the repo paths of all existing items, page by page
                do {
                    DescriptionContainer<DescriptionItem> container = new DescriptionContainer<>();
                    // These setters act on the caller's DTO, so its page size, start and end item
                    // are overwritten on every page.
                    query.setPageSize(PAGE_SIZE);
                    // 1-based window: page 0 asks for items 1 to 101 and page 1 for items 101 to
                    // 201.
                    startItem = PAGE_SIZE * (pageCount++) + 1;
                    query.setStartItem(startItem);
                    teoreticalMax = startItem + PAGE_SIZE;
                    query.setEndItem(teoreticalMax);
                    List<DescriptionItem> currentList = Collections.synchronizedList(new ArrayList<DescriptionItem>());
                    container.setResultList(currentList);
                    FolderDetailQueryParameters folderDetailQueryParameters = queryMapper.toFolderDetailQueryParameters(query);
                    container.setFinalContainer(true);
                    container.setFirstContainer(true);
                    DescriptionContainer<DescriptionItem> returnContainer = fileCollector
                            .queryItems(folderDetailQueryParameters, query, true);
                    container.setTotalCount(returnContainer.getTotalCount());
                    currentList.addAll(returnContainer.getResultList());
                    // Converts the 1-based window to indexes into the returned list. For start
                    // 101, computePageOffset gives 100, so minimum is 101 - 100 - 1 = 0 and
                    // maximum is 201 - 100 = 101 before the clamp below.
                    int minimum = query.getStartItem() - computePageOffset(query.getStartItem(), PAGE_SIZE) - 1;
                    int maximum = query.getEndItem() - computePageOffset(query.getStartItem(), PAGE_SIZE);
                    if (maximum >= currentList.size()) {
                        maximum = currentList.size();
                    }
                    // An empty returned list gives a maximum of 0, equal to minimum, so the
                    // container keeps its empty list and the page adds nothing.
                    if (maximum <= minimum) {
                        container.setTotalCount(0);
                    } else {
                        container.setResultList(currentList.subList(minimum, maximum));
                    }
                    ArrayList<String> pageItems = extractRepoPaths(container);
                    if (!pageItems.isEmpty()) {
                        items.addAll(pageItems);
                    }
                    // A short page, including an empty one, is treated as the last; a page of
                    // PAGE_SIZE or more paths requests the next one.
                    if (pageItems.size() < PAGE_SIZE) {
                        break;
                    }
                } while (true);
                int len;
                int existingItemCount = 0;
                // Appends each requested ID that is not yet present and counts the rest. Existing
                // [a, b] with itemIds [b, c] gives [a, b, c] and a count of 1. A repeat within
                // itemIds is also counted, because its first copy has already been added.
                if ((itemIds != null) && ((len = itemIds.length) > 0)) {
                    for (int i = 0; i < len; i++) {
                        final String itemId = itemIds[i];
                        if (!items.contains(itemId)) {
                            items.add(itemId);
                        } else {
                            existingItemCount++;
                        }
                    }
                }
                query.setmExistingItemCountInAlbum(existingItemCount);
                String[] tmpItemIds = new String[items.size()];
                items.toArray(tmpItemIds);

                resultItemIds = tmpItemIds;

                if (TextUtils.isEmpty(albumId)) {
                    playlistManager.updatePlaylistItems(parentId, playlistId, resultItemIds, containerId, true);
                } else {
                    playlistManager.addPlaylistItems(parentId, albumId, playlistId, resultItemIds);
                }
            } else if (itemIds == null || itemIds.length == 0) {
                playlistManager.addPlaylistItem(parentId, albumId, playlistId);
            } else if (TextUtils.isEmpty(albumId)) {
                playlistManager.updatePlaylistItems(parentId, playlistId, resultItemIds, containerId, true);
            } else {
                playlistManager.addPlaylistItems(parentId, albumId, playlistId, resultItemIds);
            }
        } catch (ModelException e) {
            exception = e;
            resultItemIds = null;
        } catch (AuthModelException e) {
            // Auth failures are rewrapped with the same code, message and cause, so onError
            // receives a ModelException in both failure cases.
            exception = new ModelException(e.getCode(), e.getMessage(), e.getException());
            resultItemIds = null;
        }

        return resultItemIds;
    }

    private static ArrayList<String> extractRepoPaths(DescriptionContainer<DescriptionItem> container) {
        final ArrayList<String> repoPaths = new ArrayList<>();
        // A null container or null result list yields an empty list, which the paging loop treats
        // as the last page.
        final List<DescriptionItem> tracks = container == null ? null : container.getResultList();
        if (tracks != null) {
            for (DescriptionItem track : tracks) {
                repoPaths.add(track.getSingleDescriptionItemRepoPath());
            }
        }
        return repoPaths;
    }

    /** Offset of the page that contains the given 1-based start position. */
    private static int computePageOffset(int startPosition, int pageSize) {
        int pageOffset;
        // For page size 100, position 1 gives 0 and position 100 gives 0, because exact multiples
        // fall back one page. Positions 101 and 200 both give 100.
        if ((startPosition % pageSize) != 0) {
            pageOffset = (startPosition / pageSize) * pageSize;
        } else {
            pageOffset = (startPosition / pageSize - 1) * pageSize;
        }
        return pageOffset;
    }
}
