/*
 * Builds Android Bundles keyed by fixed strings that describe files, folders, songs and groups for
 * the receiving screens and dialogs. There are single-item, multi-item, download, album-art,
 * preview and dismiss builders, plus three group builders. Each group builder resolves the group
 * through groupItemManager, removes duplicate repo paths with a HashSet, applies removals and then
 * additions, and counts paths that were already present into "existing_item_count".
 * apiConfigManager decides which file types put a content token in a download bundle. The static
 * builders need no injected state.
 */
package com.bridato.syncdrive.android.ui.util.bundlehelper;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction$FileMetadata;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class BundleHelper implements Constants {
    private final ApiConfigManager apiConfigManager;
    private final GroupDescriptionItemManager groupItemManager;
    private final Log log;

    @Inject
    public BundleHelper(final ApiConfigManager apiConfigManager, final GroupDescriptionItemManager groupItemManager, final Log log) {
        this.apiConfigManager = apiConfigManager;
        this.groupItemManager = groupItemManager;
        this.log = log;
    }

    /**
     * Folders get a synthetic path and the type "BROWSE FOLDER". Other items get their id path and
     * details. type picks the name source: for "MOVIE" the name is the file name, and for
     * "PICTURE" it is the displayed title. "RECENT" and "ALL" replace the type with the item's own
     * file type, and every other type is stored as given. "delayed_dismiss_dialog" is always true
     * here.
     */
    public final Bundle buildItemBundle(DescriptionItem item, String type, int selectedItemCount,
            boolean isDeletionInProgress) {
        Bundle bundle = new Bundle();
        if (item instanceof FolderDescriptionItem) {
            bundle.putString("path", buildFolderPath(item));
            bundle.putString("name", item.getFileName());
            bundle.putString("item_type", "BROWSE FOLDER");
        } else {
            // For non-folder items type must not be null, because equals is called on it.
            if (type.equals("MOVIE") || type.equals("MOVIES_WITH_SPECIFIC_COLLECTION")
                    || type.equals("MOVIES_WITH_SPECIFIC_TIMELINE")) {
                bundle.putString("name", item.getFileName());
            } else {
                bundle.putString("name", item.getDisplayedTitle());
            }
            bundle.putString("path", item.getIdPathFile());
            bundle.putString("extension", item.getExtension());
            if (type.equals("RECENT") || type.equals("ALL")) {
                bundle.putString("item_type", item.getFileType());
            } else {
                bundle.putString("item_type", type);
            }
            bundle.putInt("thumbnail_height", item.getThumbnailHeight());
            bundle.putInt("thumbnail_width", item.getThumbnailWidth());
            bundle.putString("content_token", item.getContentToken());
            bundle.putString("thumbnail_url", item.getThumbnailUrl());
            bundle.putString("item_type_reporting", item.getFileType());
            bundle.putLong("item_size", item.getFileSize());
        }
        // These keys are set on both the folder branch and the file branch.
        bundle.putInt("list item count", selectedItemCount);
        bundle.putString("parent_path", item.getParentFolderPath());
        bundle.putString("repository", item.getRepoName());
        bundle.putBoolean("delayed_dismiss_dialog", true);
        // A song is identified by its hashCode, so the receiver can match it only against the same
        // objects.
        if (item instanceof SongDescriptionItem) {
            ArrayList<Integer> songItemHashcodes = new ArrayList();
            songItemHashcodes.add(Integer.valueOf(item.hashCode()));
            bundle.putIntegerArrayList("song_items_hashcodes", songItemHashcodes);
        }
        return bundle;
    }

    /**
     * Example: repo "R", parent "/a", title "b" gives " /repository/R/path=/a". That has no
     * trailing slash and the title has no leading one, so "/" is added, giving "
     * /repository/R/path=/a/b". A parent ending in "/" gets no extra slash.
     */
    private static String buildFolderPath(DescriptionItem item) {
        String path = " /repository/" + item.getRepoName() + "/path=" + item.getParentPath();
        if (!(path.endsWith("/") || item.getDisplayedTitle().startsWith("/"))) {
            path = path + "/";
        }
        return path + item.getDisplayedTitle();
    }

    /**
     * Adds one FileMetadata per item, in list order. Folders use their synthetic path and "BROWSE
     * FOLDER", and files use their id path with a null type. An empty list gives an empty metadata
     * list and no reporting type. With a non-empty list, the reporting type comes only from the
     * first item.
     */
    public final Bundle buildMultiItemBundle(ArrayList<DescriptionItem> selectedItems, boolean isDeletionInProgress) {
        Bundle bundle = new Bundle();
        ArrayList<DeleteFileAction$FileMetadata> filesMetadata = new ArrayList();
        ArrayList<Integer> songItemHashcodes = new ArrayList();
        for (DescriptionItem item : selectedItems) {
            if (item instanceof FolderDescriptionItem) {
                filesMetadata.add(new DeleteFileAction$FileMetadata(buildFolderPath(item), "BROWSE FOLDER"));
            } else {
                filesMetadata.add(new DeleteFileAction$FileMetadata(item.getIdPathFile(), null));
            }
            if (item instanceof SongDescriptionItem) {
                songItemHashcodes.add(Integer.valueOf(item.hashCode()));
            }
        }
        // An ArrayList can be stored as Serializable, but the bundle can be written to a Parcel
        // only if FileMetadata is serializable too.
        bundle.putSerializable("myfiles_serializable", filesMetadata);
        bundle.putBoolean("delayed_dismiss_dialog", true);
        if (selectedItems.size() > 0) {
            bundle.putString("item_type_reporting", selectedItems.get(0).getFileType());
        }
        if (songItemHashcodes.size() > 0) {
            bundle.putIntegerArrayList("song_items_hashcodes", songItemHashcodes);
        }
        return bundle;
    }

    /**
     * If the resolved group has no repo list, only "item_type" is set. Example: old repos [a, b,
     * a] and an item that is not deleted. With path "c", the result holds a, b and c, and
     * existing_item_count is 0. With path "b", the list stays a, b and existing_item_count is 1. A
     * deleted item removes its path.
     */
    public final Bundle buildGroupUpdateBundle(DescriptionItem item, GroupDescriptionItem groupItem, int deletedItemsIndex,
            int listItemCount, boolean isDeletionInProgress) {
        Bundle bundle = new Bundle();
        GroupDescriptionItem updatedGroup = this.groupItemManager.resolve(groupItem);
        String repoPath = item.getSingleDescriptionItemRepoPath();
        String itemTitle = item.getTitle();
        List<String> oldRepos = updatedGroup.getReposPath();
        int existingItemCount = 0;
        bundle.putString("item_type", updatedGroup.getKeyOfGroupDescriptionItemType());
        if (oldRepos != null) {
            // Going through a HashSet removes duplicates, but the order then follows hash
            // iteration, not the group's stored order.
            List<String> repos = new ArrayList(new HashSet(oldRepos));
            if (item.isDeleted()) {
                // If a deleted item's path is not in the list, nothing changes and the count stays
                // 0.
                if (!repos.remove(repoPath)) {
                    Object[] logArgs = {repoPath, new ObjectArray<>((short) 0)};
                }
            } else if (repos.contains(repoPath)) {
                existingItemCount = 1;
            } else {
                repos.add(repoPath);
            }
            // Copies the list into an array of exactly its size, keeping the list's order.
            String[] reposArray = new String[repos.size()];
            Iterator<String> iter = repos.iterator();
            int index = 0;
            while (iter.hasNext()) {
                int index2 = index + 1;
                reposArray[index] = iter.next();
                index = index2;
            }
            Object[] logArgs = {reposArray.length, updatedGroup, new ObjectArray<>((byte) 0)};
            bundle.putStringArray("repos_path", reposArray);
            bundle.putString("updated_item_name", itemTitle);
            bundle.putString("collection_name", updatedGroup.getCollectionName());
            bundle.putString("group_number", updatedGroup.getGroupUID());
            bundle.putInt("list item count", listItemCount);
            bundle.putInt("deleted_items_index", deletedItemsIndex);
            // Unlike buildItemBundle, this flag follows the caller's argument.
            bundle.putBoolean("delayed_dismiss_dialog", isDeletionInProgress);
            bundle.putString("extension", item.getExtension());
            bundle.putString("details_type", item.getFileType());
            bundle.putInt("thumbnail_height", item.getThumbnailHeight());
            bundle.putInt("thumbnail_width", item.getThumbnailWidth());
            bundle.putString("content_token", item.getContentToken());
            bundle.putString("thumbnail_url", item.getThumbnailUrl());
            bundle.putInt("existing_item_count", existingItemCount);
        }
        return bundle;
    }

    /**
     * Every selected repo counts as an addition, and no removals are collected. Example: old [a,
     * b] with selected [b, c] gives a, b, c, with existing_item_count 1 and updated_item_count 2.
     * "deleted_items_index" is written as 0 and the dismiss flag as false, whatever the arguments
     * are.
     */
    public final Bundle buildGroupReposBundle(String[] selectedRepos, GroupDescriptionItem item, int deletedItemsIndex,
            int listItemCount, boolean addSong, boolean updateRepoSize) {
        Bundle bundle = new Bundle();
        GroupDescriptionItem updatedGroup = this.groupItemManager.resolve(item);
        List<String> reposToRemove = new ArrayList();
        List<String> reposToAdd = new ArrayList();
        // A null selectedRepos throws NullPointerException here.
        for (String repo : selectedRepos) {
            reposToAdd.add(repo);
        }
        List<String> oldRepos = updatedGroup.getReposPath();
        int reposSize = 0;
        bundle.putString("item_type", updatedGroup.getKeyOfGroupDescriptionItemType());
        if (oldRepos != null) {
            List<String> repos = new ArrayList(new HashSet(oldRepos));
            for (String element : reposToRemove) {
                if (!repos.remove(element)) {
                    Object[] logArgs = {element, new ObjectArray<>((short) 0)};
                }
            }
            for (String element2 : reposToAdd) {
                // Duplicates within the selection count too: selecting [c, c] adds c once and
                // counts the second c as existing.
                if (repos.contains(element2)) {
                    reposSize++;
                } else {
                    if (!repos.add(element2)) {
                        Object[] logArgs = {element2, new ObjectArray<>((short) 0)};
                    }
                }
            }
            // Deduplicates again, which leaves the array in HashSet iteration order.
            repos = new ArrayList(new HashSet(repos));
            String[] reposArray = new String[repos.size()];
            Iterator<String> iter = repos.iterator();
            int index = 0;
            while (iter.hasNext()) {
                int index2 = index + 1;
                reposArray[index] = iter.next();
                index = index2;
            }
            Object[] logArgs = {reposArray.length, new ObjectArray<>((byte) 0)};
            bundle.putStringArray("repos_path", reposArray);
            bundle.putString("collection_name", updatedGroup.getCollectionName());
            bundle.putString("group_number", updatedGroup.getGroupUID());
            bundle.putInt("list item count", listItemCount);
            bundle.putInt("deleted_items_index", 0);
            bundle.putInt("updated_item_count", selectedRepos.length);
            bundle.putInt("existing_item_count", reposSize);
            bundle.putBoolean("delayed_dismiss_dialog", false);
        }
        return bundle;
    }

    /**
     * Splits items by isDeleted into removals and additions, using each item's single repo path.
     * Example: old [a, b], with deleted a, added c and added b, gives b and c, with
     * existing_item_count 1 and updated_item_count 3.
     */
    public final Bundle buildGroupItemsBundle(List<DescriptionItem> items, GroupDescriptionItem item, int deletedItemsIndex,
            int listItemCount, boolean isDeletionInProgress) {
        Bundle bundle = new Bundle();
        GroupDescriptionItem updatedGroup = this.groupItemManager.resolve(item);
        List<String> reposToRemove = new ArrayList();
        List<String> reposToAdd = new ArrayList();
        for (DescriptionItem descriptionItem : items) {
            if (descriptionItem.isDeleted()) {
                reposToRemove.add(descriptionItem.getSingleDescriptionItemRepoPath());
            } else {
                reposToAdd.add(descriptionItem.getSingleDescriptionItemRepoPath());
            }
        }
        List<String> oldRepos = updatedGroup.getReposPath();
        int reposSize = 0;
        bundle.putString("item_type", updatedGroup.getKeyOfGroupDescriptionItemType());
        if (oldRepos != null) {
            List<String> repos = new ArrayList(new HashSet(oldRepos));
            // Removals run before additions, so a path that one item removes and another adds ends
            // up present.
            for (String element : reposToRemove) {
                if (!repos.remove(element)) {
                    Object[] logArgs = {element, new ObjectArray<>((short) 0)};
                }
            }
            for (String element2 : reposToAdd) {
                if (repos.contains(element2)) {
                    reposSize++;
                } else {
                    if (!repos.add(element2)) {
                        Object[] logArgs = {element2, new ObjectArray<>((short) 0)};
                    }
                }
            }
            repos = new ArrayList(new HashSet(repos));
            String[] reposArray = new String[repos.size()];
            Iterator<String> iter = repos.iterator();
            int index = 0;
            while (iter.hasNext()) {
                int index2 = index + 1;
                reposArray[index] = iter.next();
                index = index2;
            }
            Object[] logArgs = {reposArray.length, new ObjectArray<>((byte) 0)};
            bundle.putStringArray("repos_path", reposArray);
            bundle.putString("collection_name", updatedGroup.getCollectionName());
            bundle.putString("group_number", updatedGroup.getGroupUID());
            bundle.putInt("list item count", listItemCount);
            bundle.putInt("deleted_items_index", 0);
            // Counts all items, deleted or not.
            bundle.putInt("updated_item_count", items.size());
            bundle.putInt("existing_item_count", reposSize);
            bundle.putBoolean("delayed_dismiss_dialog", isDeletionInProgress);
        }
        return bundle;
    }

    /**
     * Uses the download URL as the path when there is one, and the id path otherwise. Matching
     * uses contains, so "MOVIES_WITH_SPECIFIC_TIMELINE" counts as a movie. Example: type "SONG"
     * with the flag off gets a transcoded path and a mime type but no content token. A null type
     * adds no token, and item_type is stored as null. getContentType is called for every item, so
     * it must not return null.
     */
    public final Bundle buildDownloadBundle(DescriptionItem item) {
        String type;
        Bundle bundle = new Bundle();
        if (item.getDownloadUrl() != null) {
            bundle.putString("path", item.getDownloadUrl());
        } else {
            bundle.putString("path", item.getIdPathFile());
        }
        type = item.getFileType();
        if (type != null && type.contains("SONG")) {
            bundle.putString("path_transcoded", item.getTranscodedPath());
            bundle.putString("mime_type", item.getContentType().getType());
        }
        if (this.apiConfigManager.isContentTokenEnabledForAllTypes()) {
            if (type != null && (type.contains("MOVIE") || type.contains("PICTURE") || type.contains("SONG") || type.contains("DOCUMENT"))) {
                bundle.putString("content_token", item.getContentToken());
            }
        } else if (type != null && (type.contains("MOVIE") || type.contains("PICTURE"))) {
            bundle.putString("content_token", item.getContentToken());
        }
        bundle.putString("item_type", type);
        bundle.putLong("size", item.getContentType().getSize());
        bundle.putString("title", item.getFileName());
        bundle.putString("name", item.getFileName());
        bundle.putString("share_uid", item.getShareUid());
        bundle.putString("server", item.getServer());
        return bundle;
    }

    /**
     * The "name" key is the hashCode, as a string, of the file name followed by the size. Example:
     * "x.mp3" of size 100 hashes "x.mp3100". Song groups also append their title and element
     * count, so albums that share a file name can still differ.
     */
    public static Bundle buildAlbumArtBundle(DescriptionItem item, String albumArtUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("path", albumArtUrl);
        bundle.putString("item_type", "SONG_ALBUM_ART");
        String name = item.getFileName() + item.getFileSize();
        if (item instanceof SongGroupsDescriptionItem) {
            SongGroupsDescriptionItem song = (SongGroupsDescriptionItem) item;
            name = name + song.getDisplayedTitle() + song.getNumberOfElements();
        }
        bundle.putString("name", String.valueOf(name.hashCode()));
        bundle.putInt("MODE", 1);
        bundle.putBoolean("download_preview", true);
        bundle.putString("content_token", item.getContentToken());
        return bundle;
    }

    /**
     * An auto folder opens its parent path as a folder under the repository. Otherwise the item's
     * id path is used with the caller's itemType.
     */
    public static Bundle buildPreviewBundle(DescriptionItem item, int mode, boolean isAutoFolder, String itemType) {
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", mode);
        if (isAutoFolder) {
            bundle.putString("path", item.getParentPath());
            bundle.putString("item_type", "BROWSE FOLDER");
            bundle.putString("name", item.getDisplayedTitle());
            bundle.putString("repository", item.getRepoName());
        } else {
            bundle.putString("path", item.getIdPathFile());
            bundle.putString("item_type", itemType);
        }
        // Uses the dv server when it is non-empty, and the plain server otherwise.
        bundle.putString("server", TextUtils.isEmpty(item.getDvServer()) ? item.getServer() : item.getDvServer());
        bundle.putString("share_uid", item.getShareUid());
        bundle.putString("mime_type", item.getContentType().getType());
        bundle.putString("extension", item.getExtension());
        bundle.putString("content_token", item.getContentToken());
        return bundle;
    }

    /**
     * Holds only the dismiss flag, for callers that need nothing else.
     */
    public static Bundle buildDismissBundle(boolean isDismissFlagOn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("delayed_dismiss_dialog", isDismissFlagOn);
        return bundle;
    }
}
