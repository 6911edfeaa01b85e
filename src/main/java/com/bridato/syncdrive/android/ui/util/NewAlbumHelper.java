/*
 * Groups the steps for creating albums or playlists and updating their contents, all on behalf of
 * one Activity. startNewAlbumActivity opens NewAlbumActivity for a result. addToNewPlaylist turns
 * the returned intent's extras into a Bundle for a NewAlbumPlaylistAction. Each show*Actions
 * method builds a group-update Bundle with a fresh BundleHelper and runs an action from
 * UpdatePlaylistsAlbumsActionFactory on the same group. They differ only in how the changed items
 * are described: one item, repository paths, an item list or a query. showAlbumSelectionDialog
 * shows a selection dialog over the given adapter.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.adapters.AlbumsListAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.NewAlbumActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog.OnItemSelectionListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.NewAlbumPlaylistAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.NewAlbumPlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactory;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public class NewAlbumHelper implements Constants {

    /**
     * The one activity used for every intent, action and dialog this helper creates.
     */
    private final Activity activity;
    private final Log log;
    private final Provider<BundleHelper> bundleHelperProvider;
    private final NewAlbumPlaylistActionFactory newAlbumPlaylistActionFactory;
    private final UpdatePlaylistsAlbumsActionFactory updatePlaylistsAlbumsActionFactory;

    @Inject
    public NewAlbumHelper(Log log, Provider<BundleHelper> bundleHelperProvider, NewAlbumPlaylistActionFactory newAlbumPlaylistActionFactory, UpdatePlaylistsAlbumsActionFactory updatePlaylistsAlbumsActionFactory, Activity activity) {
        this.activity = activity;
        this.log = log;
        this.bundleHelperProvider = bundleHelperProvider;
        this.newAlbumPlaylistActionFactory = newAlbumPlaylistActionFactory;
        this.updatePlaylistsAlbumsActionFactory = updatePlaylistsAlbumsActionFactory;

    }

    /**
     * The result is delivered to the activity's onActivityResult.
     */
    public final void startNewAlbumActivity(String[] reposPath, int titleId, String groupQueryType, boolean newPlaylistAdded, boolean isAlbum) {
        // titleId is resolved to text here, so the new activity receives the title string rather
        // than the resource id. Request code 4 is the code onActivityResult will see.
        Intent addIntent = new Intent(activity, NewAlbumActivity.class);
        addIntent.putExtra("album_title", activity.getString(titleId));
        addIntent.putExtra("is_album", isAlbum);
        addIntent.putExtra("from_album_picker", newPlaylistAdded);
        addIntent.putExtra("group_query_type", groupQueryType);
        addIntent.putExtra("repos_path", reposPath);
        activity.startActivityForResult(addIntent, 4);
    }

    public final void addToNewPlaylist(Intent data, String groupQueryType, FileActionListener fileActionListener) {
        // Reads the extras from the new-album result. A missing repos_path becomes an empty array,
        // and allowed_empty_repos_path is always set to true with it.
        String name = data.getStringExtra("playlist_name");
        // A new action is created on each call.
        NewAlbumPlaylistAction newAlbum = newAlbumPlaylistActionFactory.create(activity);
        Bundle actionData = new Bundle();
        actionData.putString("name", name);
        actionData.putString("group_type", groupQueryType);
        actionData.putString("item_type", data.getStringExtra("item_type"));
        String[] reposPath = data.getStringArrayExtra("repos_path");
        actionData.putStringArray("repos_path", reposPath == null ? new String[0] : reposPath);
        actionData.putString("cover_token", data.getStringExtra("cover_token"));
        actionData.putBoolean("allowed_empty_repos_path", true);
        newAlbum.execute(actionData, fileActionListener);
    }

    public final void showItemActions(DescriptionItem descriptionItem, GroupDescriptionItem group, int updatedSize, FileActionListener fileActionListener) {
        // Offset is fixed at 0 and updatedSize is passed as the count. The last flag is false for
        // each of the three bundle builders used here.
        Bundle actionData = bundleHelperProvider.get().buildGroupUpdateBundle(descriptionItem, group, 0, updatedSize, false);
        // The factory's third argument is false in every show*Actions method.
        updatePlaylistsAlbumsActionFactory.create(activity, group, false).execute(actionData, fileActionListener);
    }

    public final void showReposActions(String[] reposPath, GroupDescriptionItem group, int updatedSize, FileActionListener fileActionListener, boolean refreshAlways) {
        // The refresh_always entry takes the value of the refreshAlways parameter.
        Bundle actionData = bundleHelperProvider.get().buildGroupReposBundle(reposPath, group, 0, updatedSize, true, false);
        actionData.putBoolean("refresh_always", refreshAlways);
        updatePlaylistsAlbumsActionFactory.create(activity, group, false).execute(actionData, fileActionListener);
    }

    public final void showListActions(List<DescriptionItem> items, GroupDescriptionItem group, int updatedSize, FileActionListener fileActionListener) {
        Bundle actionData = bundleHelperProvider.get().buildGroupItemsBundle(items, group, 0, updatedSize, false);
        updatePlaylistsAlbumsActionFactory.create(activity, group, false).execute(actionData, fileActionListener);
    }

    public final void showQueryActions(ListQueryDto queryDto, GroupDescriptionItem group, int updatedSize, FileActionListener fileActionListener) {
        // An empty item list is bundled because the items come from queryDto, which is passed to
        // startWithQuery separately. The count is also stored as updated_item_count.
        Bundle actionData = bundleHelperProvider.get().buildGroupItemsBundle(new ArrayList<DescriptionItem>(), group, 0, updatedSize, false);
        actionData.putInt("updated_item_count", updatedSize);
        // startWithQuery is used instead of execute so the action receives queryDto together with
        // the bundle.
        updatePlaylistsAlbumsActionFactory.create(activity, group, false).startWithQuery(actionData, queryDto, fileActionListener);
    }

    public final void showAlbumSelectionDialog(OnItemSelectionListener onItemSelectionListener, AlbumsListAdapter adapter, String title) {
        // Title, owner and listener are all set before show(); selections go to
        // onItemSelectionListener.
        SelectionDialog albumsSelectionDialog = new SelectionDialog(activity, log, adapter);
        albumsSelectionDialog.setTitleText(title);
        albumsSelectionDialog.setOwnerActivity(activity);
        albumsSelectionDialog.setOnItemSelectionListener(onItemSelectionListener);
        albumsSelectionDialog.show();
    }
}
