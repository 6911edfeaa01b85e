/*
 * Turns album and playlist choices made in a data fragment into activity results or follow-up
 * actions. returnAlbumResult packs a chosen group into a RESULT_OK intent and finishes the
 * activity. It sends the group's type and name, plus the resolved repository path and id when the
 * group has an id. handleActivityResult builds a group item that matches the query type and passes
 * it to returnAlbumResult, or hands the intent to the fragment or a playlist helper. dispatchQuery
 * and dispatchPathQuery pass a built query, or the plain item list, to a helper that the injected
 * factory creates for the fragment's activity. shareSelectedItems returns the checked items' paths
 * in list order, with a cover token taken from the topmost item.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.AlbumsListAdapterFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class FragmentAlbumHelper {
    private final GroupDescriptionItemManager itemManager;
    private final NewAlbumHelperFactory albumHelperFactory;
    private final Log log;
    private final QueryLogicHelper queryHelper;

    @Inject
    public FragmentAlbumHelper(GroupDescriptionItemManager groupDescriptionItemManager, Log log, QueryLogicHelper queryLogicHelper, ApiConfigManager apiConfigManager, AlbumsListAdapterFactory albumsListAdapterFactory, NewAlbumHelperFactory newAlbumHelperFactory) {
        this.itemManager = groupDescriptionItemManager;
        this.log = log;
        this.queryHelper = queryLogicHelper;
        this.albumHelperFactory = newAlbumHelperFactory;
    }

    public final void returnAlbumResult(GroupDescriptionItem groupDescriptionItem, Activity activity) {
        // Only picture albums, gallery albums, video collections and song groups are handled; any
        // other item returns without setting a result.
        if ((groupDescriptionItem instanceof PictureAlbumsDescriptionItem) || (groupDescriptionItem instanceof GalleryAlbumsDescriptionItem) || (groupDescriptionItem instanceof VideoCollectionsDescriptionItem) || (groupDescriptionItem instanceof SongGroupsDescriptionItem)) {
            // Without a group id, only the given item's type and name are sent. With an id, the
            // item is first resolved through the manager, and its stored path, type, name and id
            // are sent.
            boolean isEmpty = TextUtils.isEmpty(groupDescriptionItem.getGroupUID());
            Intent intent = new Intent();
            if (!isEmpty) {
                GroupDescriptionItem groupItem = this.itemManager.resolve(groupDescriptionItem);
                // The resolved item's path list must be an ArrayList for this cast to succeed.
                intent.putStringArrayListExtra("repos_path", (ArrayList) groupItem.getReposPath());
                intent.putExtra("item_type", groupItem.getKeyOfGroupDescriptionItemType());
                intent.putExtra("collection_name", groupItem.getCollectionName());
                intent.putExtra("group_number", groupItem.getGroupUID());
            } else {
                intent.putExtra("item_type", groupDescriptionItem.getKeyOfGroupDescriptionItemType());
                intent.putExtra("collection_name", groupDescriptionItem.getCollectionName());
            }
            // With no activity, the built intent is
            // discarded.
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    public final void handleActivityResult(int requestCode, int resultCode, Intent intent, boolean isGroupView, String queryType, AbstractDataFragment<DescriptionItem> abstractDataFragment) {
        FragmentActivity activity = abstractDataFragment.getActivity();
        // The chosen name arrives in the "playlist_name" extra. The checks run in order, so the
        // first query kind that matches decides the branch.
        if (QueryLogicHelper.isPictureAlbum(isGroupView, queryType)) {
            PictureAlbumsDescriptionItem pictureAlbumsDescriptionItem = new PictureAlbumsDescriptionItem();
            pictureAlbumsDescriptionItem.setCollectionName(intent.getStringExtra("playlist_name"));
            returnAlbumResult(pictureAlbumsDescriptionItem, activity);
            return;
        }
        if (QueryLogicHelper.isGalleryAlbum(isGroupView, queryType)) {
            GalleryAlbumsDescriptionItem galleryAlbumsDescriptionItem = new GalleryAlbumsDescriptionItem();
            galleryAlbumsDescriptionItem.setCollectionName(intent.getStringExtra("playlist_name"));
            returnAlbumResult(galleryAlbumsDescriptionItem, activity);
        } else if (QueryLogicHelper.isCollections(isGroupView, queryType)) {
            VideoCollectionsDescriptionItem videoCollectionsDescriptionItem = new VideoCollectionsDescriptionItem();
            videoCollectionsDescriptionItem.setCollectionName(intent.getStringExtra("playlist_name"));
            returnAlbumResult(videoCollectionsDescriptionItem, activity);
        } else if (QueryLogicHelper.isMusicCategory(queryType)) {
            // Music categories bypass returnAlbumResult: the incoming intent itself is tagged
            // "music", the name is copied into "collection_name", and the intent goes to the
            // fragment with resultCode.
            intent.putExtra("item_type", "music");
            intent.putExtra("collection_name", intent.getStringExtra("playlist_name"));
            abstractDataFragment.onIntentResult(resultCode, intent);
        } else if (QueryLogicHelper.isPlaylists(isGroupView, queryType)) {
            SongGroupsDescriptionItem songGroupsDescriptionItem = new SongGroupsDescriptionItem("PLAYLISTS");
            songGroupsDescriptionItem.setCollectionName(intent.getStringExtra("playlist_name"));
            returnAlbumResult(songGroupsDescriptionItem, activity);
        } else {
            // Every other query type adds to a new playlist, with the media type derived from the
            // "group_query_type" extra.
            this.albumHelperFactory.create(activity).addToNewPlaylist(intent, QueryLogicHelper.getMediaTypeForGroup(intent.getStringExtra("group_query_type")), abstractDataFragment);
        }
    }

    public final void dispatchQuery(ListQueryDto listQueryDto, int index, ArrayList<DescriptionItem> items, GroupDescriptionItem groupDescriptionItem, AbstractDataFragment<DescriptionItem> abstractDataFragment) {
        int countElements;
        ListQueryDto buildSongGroupsQuery;
        FragmentActivity activity = abstractDataFragment.getActivity();
        // Timeline is tested first. Timeline queries are built from index and items and counted
        // with countElements; music categories build a song-groups query and sum the per-item
        // counts instead.
        boolean isTimeline = QueryLogicHelper.isMonthTimelineType(listQueryDto.getTypeOfItem());
        if (isTimeline || QueryLogicHelper.isMusicCategory(listQueryDto.getTypeOfItem())) {
            if (isTimeline) {
                buildSongGroupsQuery = this.queryHelper.createTimelineQuery(listQueryDto, index, items);
                countElements = QueryLogicHelper.countElements(items);
            } else {
                buildSongGroupsQuery = QueryLogicHelper.buildSongGroupsQuery(items, listQueryDto);
                countElements = QueryLogicHelper.sumElementCounts(items);
            }
            this.albumHelperFactory.create(activity).showQueryActions(buildSongGroupsQuery, groupDescriptionItem, countElements, abstractDataFragment);
            return;
        }
        // All other item types skip query building and show list actions for the raw items, using
        // the fragment's total count.
        this.albumHelperFactory.create(activity).showListActions(items, groupDescriptionItem, abstractDataFragment.getTotalCount(), abstractDataFragment);
    }

    public final void dispatchPathQuery(ListQueryDto listQueryDto, String[] names, GroupDescriptionItem groupDescriptionItem, AbstractDataFragment<DescriptionItem> abstractDataFragment) {
        FragmentActivity activity = abstractDataFragment.getActivity();
        // Only music categories act here; for any other type the method does nothing.
        if (QueryLogicHelper.isMusicCategory(listQueryDto.getTypeOfItem())) {
            ListQueryDto buildSongGroupsFromNames = QueryLogicHelper.buildSongGroupsFromNames(names, listQueryDto);
            // The group's repository path is reset to an empty list before query actions are shown
            // with a count of 0.
            groupDescriptionItem.setReposPath(new ArrayList());
            this.albumHelperFactory.create(activity).showQueryActions(buildSongGroupsFromNames, groupDescriptionItem, 0, abstractDataFragment);
        }
    }

    public final int getTitleResId(ListQueryDto listQueryDto) {
        String resolveGroupType = this.queryHelper.resolveGroupType(listQueryDto, null);
        // Picture and gallery album groups get one title. Every other group type, including a null
        // result from the resolver, gets the other title.
        return ("PICTURE_ALBUMS".equals(resolveGroupType) || "GALLERY_ALBUMS".equals(resolveGroupType)) ? R.string.an : R.string.pg;
    }

    public final void shareSelectedItems(AbstractDataFragment<DescriptionItem> abstractDataFragment, ShareOptionsHelper shareOptionsHelper) {
        String coverToken = null;
        FragmentActivity activity = abstractDataFragment.getActivity();
        AbstractDescriptionItemAdapter<DescriptionItem> adapter = abstractDataFragment.getAdapter();
        // With no adapter or no selection, the method skips to the end and finishes the activity
        // without setting a result.
        if (adapter != null && abstractDataFragment.hasSelection()) {
            List<String> reposPaths = new ArrayList<>();
            List<DescriptionItem> selectedItems = new ArrayList<>();
            // Checked items are gathered in adapter order, each with its single repo path, so the
            // two lists stay aligned by index.
            for (DescriptionItem item : adapter.getItems()) {
                if (adapter.isItemChecked(item)) {
                    selectedItems.add(item);
                    reposPaths.add(item.getSingleDescriptionItemRepoPath());
                }
            }
            List<Integer> positions = new ArrayList<>();
            DescriptionItem coverItem = null;
            int lowestPosition = -1;
            // The item with the lowest position provides the cover
            for (int i = 0; i < selectedItems.size(); i++) {
                int position = adapter.getItemPosition(selectedItems.get(i));
                positions.add(Integer.valueOf(position));
                // A later item takes the cover only when its position is strictly lower, so ties
                // keep the earlier item. For example, positions 5, 2 and 7 make the second item
                // the cover, and lowestPosition ends at 2.
                if (lowestPosition != -1 && position >= lowestPosition) {
                    position = lowestPosition;
                } else {
                    coverItem = selectedItems.get(i);
                }
                lowestPosition = position;
            }
            if (coverItem != null) {
                String contentToken = coverItem.getContentToken();
                // For songs, the album art path is preferred, with a fallback to the content token
                // when it is empty.
                if (coverItem instanceof SongDescriptionItem) {
                    coverToken = ((SongDescriptionItem) coverItem).getAlbumArtPath();
                    if (TextUtils.isEmpty(coverToken)) {
                        coverToken = contentToken;
                    }
                } else {
                    coverToken = contentToken;
                }
            }
            // The helper is optional; when it is null, the selection simply is not passed on.
            if (shareOptionsHelper != null) {
                shareOptionsHelper.setSelectedItems(selectedItems);
            }
            if (reposPaths != null && !reposPaths.isEmpty()) {
                (new Object[1])[0] = Integer.valueOf(reposPaths.size());
                // Paths are reordered into ascending list position: each position is mapped to its
                // path, the positions are sorted, and the list is rewritten. For example,
                // positions [5, 2, 7] with paths [a, b, c] become [b, a, c]. If two items share a
                // position, the later path fills both slots.
                Map<Integer, String> pathByPosition = new HashMap<>();
                for (int i3 = 0; i3 < positions.size(); i3++) {
                    pathByPosition.put(positions.get(i3), reposPaths.get(i3));
                }
                Collections.sort(positions);
                for (int i4 = 0; i4 < positions.size(); i4++) {
                    reposPaths.set(i4, pathByPosition.get(positions.get(i4)));
                }
                Intent intent = new Intent();
                intent.putExtra("cover_token", coverToken);
                if (!reposPaths.isEmpty()) {
                    intent.putExtra("repos_path", reposPaths.toArray(new String[reposPaths.size()]));
                }
                // The result is set and the activity finished before the checks are cleared.
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                // All selected items are unchecked and the adapter is refreshed, so the list shows
                // no selection afterwards.
                for (DescriptionItem item : selectedItems) {
                    adapter.setItemChecked(item, false);
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Reached when nothing was selected or no paths were collected; the activity finishes
        // without a result.
        if (activity != null) {
            activity.finish();
        }
    }
}
