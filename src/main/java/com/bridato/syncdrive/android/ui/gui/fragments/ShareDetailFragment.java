/*
 * Shows one share, or a share still being assembled, as rows giving how many pictures, albums,
 * videos, playlists, songs, documents, folders, contacts and groups it holds, and lets the user
 * open a row, add items, edit or remove the share. A non-empty share_uid argument marks an
 * existing share: its counts come from the share item's resource summary groups, refreshed by a
 * GET_SHARE request when the share is mine. Without one, the counts come from the selection held
 * in ShareOptionsHelper. The fragment is the ShareResultHandler for its own requests, so
 * onPreExecute, onSuccess and onFail drive the progress dialog, toasts and recounts. Adding runs
 * through the selection dialog, the pickers, onActivityResult and an ADD_RESOURCES request;
 * removal runs through a confirmation dialog and RemoveShareResultHandler.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.GroupDescriptionItem.GroupDescriptionItemType;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class ShareDetailFragment extends AbstractBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Constants, ShareResultHandler
{
    /**
     * Count rows found by setupRow in the header layout. Each starts hidden, and setRowCount shows
     * it only for a non-zero count.
     */
    private View pictureAlbumsRow;

    private View videoPlaylistRow;

    private View pictureSpecificAlbumRow;

    private View songPlaylistRow;

    /**
     * Intent action broadcast after items are added to a share and after a share is removed.
     */
    public static final String SHARE_UPDATE_ACTION = "com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION";

    /**
     * Sent to the contacts and groups lists. It is set to false when any result with request code
     * 1, 2 or 3 comes back, cancelled or not, and nothing here sets it back to true.
     */
    boolean contactsRefresh = true;

    /**
     * Working copy of the current selection that refreshCounts counts by type; it is separate from
     * the list adapter's data.
     */
    private final List<DescriptionItem> items = new ArrayList<>();

    private SeparatedListAdapter adapter;

    /**
     * Null or empty means a new share is being assembled; hasShareUid tests this, and most
     * branches below split on it.
     */
    protected String shareUid;

    /**
     * Only its type-of-item string is used. onCreate stores "SHARE_BY_ME" or "SHRE_WITH_ME", and
     * the remove menu item matches those exact strings to pick the request.
     */
    protected ListQueryDto queryDto;

    /**
     * Latest GET_SHARE or add-resources task, which createRequestTask cancels before a new one
     * starts. Remove requests do not go through this field.
     */
    protected ShareRequestTask requestTask = null;

    private View contactsRow;

    private View pictureRow;

    private View videoRow;

    private View songRow;

    private View documentRow;

    private View folderRow;

    private View groupsRow;

    /**
     * Set from hide_contact_share_options. When true, the add dialog leaves out its first two
     * entries, the contacts and groups choices.
     */
    private boolean restrictedMode = false;

    /**
     * Share item exactly as received in share_item_dto; the ownership checks in setupRow, onClick
     * and onCreate use this one.
     */
    private ShareDescriptionItem argShareItem;

    /**
     * Share item currently shown. It starts as the argument and is replaced by a GET_SHARE reply;
     * menu handling and the contacts and groups rows use it.
     */
    private ShareDescriptionItem shareItem;

    /**
     * Progress dialog shown while this fragment's requests run; createDialog replaces it with a
     * new one.
     */
    Dialog progressDialog;

	@Inject
    DialogFactory mDialogFactory;
	  
	@Inject
    InstrumentationManager mInstrumentationManager;
	
	  @Inject
	  ShareOptionsHelper mShareOptionsHelper;

	  @Inject
	  FragmentMenuHelper mFragmentMenuHelper;
	  
	  @Inject
	  ShareManager mShareManager;
	  
	  @Inject
	  CsDtoBuilder mCsDtoBuilder;
	  
	 @Inject
	 ToastFactory mToastFactory;

	  /**
	   * Whether the share is mine, taken from the argument in onCreate. onPrepareOptionsMenu can
	   * later set it to true, and no code here sets it back to false.
	   */
	  boolean sharedByMe = false;

	@Override
    public void onCreate(final Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        // The options menu carries the edit, add and remove items.
        setHasOptionsMenu(true);
        queryDto = new ListQueryDto();

        restrictedMode = getResources().getBoolean(R.bool.hide_contact_share_options);
        FragmentActivity activity = getActivity();
        if (getArguments() != null) {
            // The arguments carry the share uid and item, and for a new share an optional name.
            shareUid = getArguments().getString("share_uid");
            // share_item_dto must hold a ShareDescriptionItem, or this cast throws
            // ClassCastException.
            argShareItem = (ShareDescriptionItem) getArguments().getSerializable("share_item_dto");
            if(isSharedByMe(argShareItem)) {
                queryDto.setTypeOfItem("SHARE_BY_ME");
            } else {
                queryDto.setTypeOfItem("SHRE_WITH_ME");    
            }
            shareItem = argShareItem;
            sharedByMe = isSharedByMe(argShareItem);
            // Are we creating a new share?
            if (!hasShareUid()) {
                // A non-empty name argument is stored in the helper, while a missing or empty one
                // takes the value the helper already holds. Example: name "Trip" stores "Trip",
                // and the action bar title becomes "Trip".
                String name = getArguments().getString("name");
                if (name == null || name.length() == 0) {
                    name = mShareOptionsHelper.getShareUid();
                } else {
                    mShareOptionsHelper.setShareUid(name);
                }

                if(activity instanceof ShareActivity) {
                    Bundle args = new Bundle();
                    args.putString("name", name);
                    String shareTile = name;
                    // With use_default_share_title set, the fixed default title replaces the name
                    // in the action bar.
                    if (getResources().getBoolean(R.bool.use_default_share_title)) {
                        shareTile = getString(R.string.share_default_title);
                    }
                    ((ShareActivity)activity).setActionBarTitle(shareTile);
                }
            }
        }
        // Created here so that onPreExecute of the GET_SHARE request, which onCreateView starts
        // through refreshCounts, has a dialog to show.
        createDialog();
    }

    private boolean hasShareUid()
    {
        return !TextUtils.isEmpty(shareUid);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no container no view is built, so no rows exist, no counts are computed and no
        // GET_SHARE request is started.
        if (container == null) {
            return null;
        }

        // Inflated without a parent because it is added below as the list footer.
        View headerView = inflater.inflate(R.layout.share_detail_rows, null);
        TextView tvShareLabel = (TextView) headerView.findViewById(R.id.share_label);
        LinearLayout mailContainer = (LinearLayout) headerView.findViewById(R.id.share_add_container);
        LinearLayout container1 = (LinearLayout) headerView.findViewById(R.id.share_rows_container);
        // For an existing share, the label and padding are dropped and the add container is
        // tinted.
        if (hasShareUid()) {
            container1.setPadding(0,0,0,0);
            tvShareLabel.setVisibility(View.GONE);
            mailContainer.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.share_add_background));

        }
        headerView.findViewById(R.id.share_add_container).setOnClickListener(this);
        // The add container stays hidden, so adding is reached through the add menu item instead.
        headerView.findViewById(R.id.share_add_container).setVisibility(View.GONE);

        // set up rows and icons
        contactsRow = setupRow(headerView, R.id.share_row_contacts, R.drawable.ic_share_contacts);

        pictureRow = setupRow(headerView, R.id.share_row_pictures, R.drawable.ic_share_pictures);
        pictureAlbumsRow = setupRow(headerView, R.id.share_row_picture_albums, R.drawable.ic_share_albums);
        videoRow = setupRow(headerView, R.id.share_row_videos, R.drawable.ic_share_videos);
        videoPlaylistRow = setupRow(headerView, R.id.share_row_video_playlists, R.drawable.ic_share_video_playlists);
        pictureSpecificAlbumRow = setupRow(headerView, R.id.share_row_picture_groups, R.drawable.ic_share_albums);
        songRow = setupRow(headerView, R.id.share_row_songs, R.drawable.ic_share_songs);
        songPlaylistRow = setupRow(headerView, R.id.share_row_song_playlists, R.drawable.ic_share_song_playlists);
        documentRow = setupRow(headerView, R.id.share_row_documents, R.drawable.ic_share_documents);

        folderRow = setupRow(headerView, R.id.share_row_folders, R.drawable.ic_share_folders);
        // All rows must be assigned before refreshCounts runs, because for a new share it writes
        // the counts into them at once.
        groupsRow = setupRow(headerView, R.id.share_row_groups, R.drawable.ic_share_groups);

        // set up counts
        refreshCounts();
        View v = inflater.inflate(R.layout.share_detail_list, null);

        ListView listView = (ListView) v.findViewById(R.id.share_list);
        // Added as a non-selectable footer, so the rows react through the click listeners set in
        // setupRow, not through onItemClick.
        listView.addFooterView(headerView, null, false);
        // The adapter starts with no items of its own; onItemClick reads from it.
        adapter = new SeparatedListAdapter(getActivity());
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires shareItem to be set. For an existing share these summary counts replace any
        // counts set in onCreateView; for a share owned by me the GET_SHARE reply applies them again.
        if (hasShareUid()) {
            applyResourceSummary(shareItem);
        }
    }

    @Override
    public void onStop() {
        // When the fragment stops, removes any custom action bar view, but only when the host is a
        // BaseActivity that has an action bar.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            ActionBar ab = baseActivity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowCustomEnabled(false);
                ab.setCustomView(null);
            }
        }
        super.onStop();
    }

    /**
     * Finds one row, sets its icon if the row has one, sends its clicks to onClick and hides the
     * row until a count arrives.
     */
    private View setupRow(View headerView, final int rowId, final int iconId) {
        View row = headerView.findViewById(rowId);
        ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
        // Rows of a share that is not mine get an invisible decorator, which keeps its space. This
        // uses argShareItem, so a later GET_SHARE reply does not change it.
        if(!isSharedByMe(argShareItem)) {
            View decorator = row.findViewById(R.id.row_decorator);
            decorator.setVisibility(View.INVISIBLE);
        }
        if (icon != null) {
            icon.setImageResource(iconId);
        }

        row.setOnClickListener(this);
        row.setVisibility(View.GONE);
        return row;
    }

    /**
     * Fills the rows with counts. For an existing share, only a share owned by me starts GET_SHARE
     * here, and its reply reaches applyResourceSummary through onSuccess; other existing shares
     * are counted in onActivityCreated. For a new share, the counts are computed at once from the
     * helper's selection.
     */
    private void refreshCounts() {
        if (hasShareUid()) {
            if (isSharedByMe(shareItem)) { // retrieve share details
                requestTask = createRequestTask();
                requestTask.execute(ShareRequestParams.getShare(shareUid));
            }
        } else {
            int numPictures = 0;
            int numVideos = 0;
            int numSongs = 0;
            int numDocuments = 0;
            int numFolders = 0;
            int numContacts = 0;
            int numSharedGroups = 0;
            int numPictureAlbums = 0;
            int numVideoPlaylists = 0;
            int numPictureGroups = 0;
            int numSongPlaylists = 0;

            // Cleared before copying, so repeated calls, such as after a picker returns, count
            // each selected item once.
            items.clear();
            items.addAll(mShareOptionsHelper.getSelectedItems());
            // set count for type of docs
            for (DescriptionItem i : items) {
                // The checks run in order, and each item is counted under the first type it
                // matches. A leftover DescriptionItem counts as a document, while a
                // GroupDescriptionItem of another group type counts nowhere. Example: two
                // pictures, one PICTURE_ALBUM group and one plain DescriptionItem give pictures 2,
                // picture albums 1 and documents 1.
                if (i instanceof PictureDescriptionItem) {
                    numPictures++;
                } else if (i instanceof MovieDescriptionItem) {
                    numVideos++;
                } else if (i instanceof SongDescriptionItem) {
                    numSongs++;
                } else if (i instanceof DocumentDescriptionItem) {
                    numDocuments++;
                } else if (i instanceof FolderDescriptionItem) {
                    numFolders++;
                } else if (i instanceof ContactsDescriptionItem) {
                    numContacts++;
                } else if (i instanceof GroupsDescriptionItem) {
                    numSharedGroups++;
                } else if (i instanceof GroupDescriptionItem) {
                    GroupDescriptionItem gdi = (GroupDescriptionItem)i;
                    if (gdi.getGroupDescriptionItemType() 
                            == GroupDescriptionItemType.PICTURE_ALBUM) {
                        numPictureAlbums++;
                    } else if (gdi.getGroupDescriptionItemType() 
                            == GroupDescriptionItemType.VIDEO_PLAYLIST) {
                        numVideoPlaylists++;
                    } else if (gdi.getGroupDescriptionItemType()
                            == GroupDescriptionItemType.MUSIC_PLAYLIST) {
                        numSongPlaylists++;
                    } else if (gdi.getGroupDescriptionItemType() 
                            == GroupDescriptionItemType.GALLERY_ALBUM) {
                        // GALLERY_ALBUM groups are the only source of the picture-groups count,
                        // and only on this new-share path.
                        numPictureGroups++;
                    }
                } else if (i instanceof DescriptionItem) {
                    numDocuments++;
                }
            }
            // update row counts
            updateRowCounts(numPictures, numPictureAlbums, numVideos, numVideoPlaylists, numPictureGroups, numSongs,
                    numSongPlaylists, numDocuments, numFolders, numContacts, numSharedGroups);
        }
    }

    /**
     * Sets the rows from the share's resource summary groups. It needs an attached activity
     * because setRowCount reads string resources, so it does nothing when detached.
     */
    private void applyResourceSummary(ShareDescriptionItem item) {
        if (getActivity() != null) {
            int numPictures = 0;
            int numVideos = 0;
            int numSongs = 0;
            int numDocuments = 0;
            int numFolders = 0;
            int numContacts = 0;
            int numSharedGroups = 0;
            int numPictureAlbums = 0;
            int numVideoPlaylists = 0;
            int numSongPlaylists = 0;
            items.clear();
            // set count for type of docs
            List<ResourceSummaryGroup> rsgList = item.getResourceSummaryGroups();
            final Iterator<ResourceSummaryGroup> i = rsgList.iterator();
            while (i.hasNext()) {
                ResourceSummaryGroup group = i.next();

                // Each matching group's count replaces the total for its kind rather than adding
                // to it, so if two groups of one kind were listed, the later one would win. Groups
                // matching no check are ignored.
                if (CsDtoBuilder.isFolderGroup(group)) {
                    numFolders = group.getCount();
                } else if (CsDtoBuilder.isContactsGroup(group)) {
                    numContacts = group.getCount();
                } else if (CsDtoBuilder.isSharedGroupsGroup(group)) {
                    numSharedGroups = group.getCount();
                } else if (CsDtoBuilder.isPictureGroup(group)) {
                    numPictures = group.getCount();
                } else if (CsDtoBuilder.isVideoGroup(group)) {
                    numVideos = group.getCount();
                } else if (CsDtoBuilder.isSongGroup(group)) {
                    numSongs = group.getCount();
                } else if (CsDtoBuilder.isDocumentGroup(group)) {
                    numDocuments = group.getCount();
                } else if (CsDtoBuilder.isPictureAlbumGroup(group)) {
                    numPictureAlbums = group.getCount();
                } else if (CsDtoBuilder.isVideoPlaylistGroup(group)) {
                    numVideoPlaylists = group.getCount();
                } else if (CsDtoBuilder.isSongPlaylistGroup(group)) {
                    numSongPlaylists = group.getCount();
                }
            }
            // update row counts
            updateRowCounts(numPictures, numPictureAlbums, numVideos, numVideoPlaylists, 0, numSongs,
                    numSongPlaylists, numDocuments, numFolders, numContacts, numSharedGroups);
        }
    }

    /**
     * Writes each count into its row. The arguments are positional, so callers must keep this
     * order: pictures, picture albums, videos, video playlists, picture groups, songs, song
     * playlists, documents, folders, contacts, groups.
     */
    private void updateRowCounts(int numPictures, int numPictureAlbums, int numVideos, int numVideoPlaylists,
            int numPictureGroups, int numSongs, int numSongPlaylists, int numDocuments, int numFolders,
            int numContacts, int numSharedGroups) {

        hasShareUid();

        setRowCount(pictureRow, R.string.share_count_pictures, numPictures);
        setRowCount(pictureAlbumsRow, R.string.share_count_picture_albums, numPictureAlbums);
        setRowCount(videoRow, R.string.share_count_videos, numVideos);
        setRowCount(videoPlaylistRow, R.string.share_count_video_playlists, numVideoPlaylists);
        setRowCount(pictureSpecificAlbumRow, R.string.share_count_picture_groups, numPictureGroups);
        setRowCount(songRow, R.string.share_count_songs, numSongs);
        setRowCount(songPlaylistRow, R.string.share_count_song_playlists, numSongPlaylists);
        setRowCount(documentRow, R.string.share_count_documents, numDocuments);
        setRowCount(folderRow, R.string.share_count_folders, numFolders);
        setRowCount(contactsRow, R.string.share_count_contacts, numContacts);
        setRowCount(groupsRow, R.string.share_count_groups, numSharedGroups);
    }

    /**
     * Formats the count with the row's string resource and shows the row only for a non-zero
     * count. Example: a format of "%d items" with 3 gives "3 items" and a visible row; with 0 the
     * text reads "0 items" but the row is gone.
     */
    private void setRowCount(View row, int resId, int count) {
        String countFormat = getString(resId);
        // An empty format leaves both the text and the visibility unchanged, so that row keeps its
        // previous state.
        if (!TextUtils.isEmpty(countFormat)) {
            TextView itemCountTextView = (TextView) row.findViewById(R.id.row_count_text);
            itemCountTextView.setText(String.format(countFormat, count));
            if(count == 0) {
                row.setVisibility(View.GONE);
            } else {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels and drops any running task, then builds an attached task with this fragment as its
     * handler. Callers store the returned task in requestTask so the next call can cancel it.
     */
    private ShareRequestTask createRequestTask() {
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
        return new ShareDetailFragment$AttachedRequestTask(this, mLog, new ShareRequest(mShareManager, this));
    }

    @Override
    public void onClick(final View v) {
        // Dispatches clicks from the count rows and the add container.
        int id = v.getId();
        Object log[] = {v, id};

        if (id == R.id.share_add_container) {
            showSelectionDialog();
        } else if (id == R.id.share_detail_header) {
            // no action for this view
        } else {
            // Adapter types depend on the argument item's ownership, not on a refreshed shareItem.
            boolean isSharedByMe = isSharedByMe(argShareItem);
            Bundle bundle = new Bundle();
            if (argShareItem != null) {
                bundle.putSerializable("share_item_dto", argShareItem);
            }
            // share_uid is passed even when it is null, as it is for a new share.
            bundle.putString("share_uid", this.shareUid);
            // Every row except contacts opens in MODE 1 with an empty collection name.
            if (id != R.id.share_row_contacts) {
                bundle.putInt("MODE", 1);
                bundle.putString("collection_name", "");                
            }
            bundle.putBoolean("share_mixed_data_classes", true);

            // Each media row sets its adapter type and title through putAdapterArgs, then a view
            // mode and an options menu, and opens the list through the host activity.
            if (id == R.id.share_row_pictures) {
                putAdapterArgs(bundle, isSharedByMe ? "PICTURE_SHARE_BY_ME" : "PICTURE_SHARE_WITH_ME", R.string.share_media_title, "PICTURE_SELECTED",
                        R.string.selected_pictures_title);                
                bundle.putByte("adapter_view_mode", (byte) 1);
                bundle.putString("name", getString(R.string.selected_pictures_title));
                bundle.putInt("options_menu_res_id", R.menu.share_pictures_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_picture_albums) {
                putAdapterArgs(bundle, isSharedByMe ? "PICTURE_ALBUMS_SHARE_BY_ME" : "PICTURE_ALBUMS_SHARE_WITH_ME", R.string.share_picture_albums_title,
                        "PICTURE_ALBUMS_SELECTED", R.string.selected_picture_albums_title);
                bundle.putByte("adapter_view_mode", (byte) 1);
                bundle.putInt("options_menu_res_id", R.menu.share_albums_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_videos) {
                putAdapterArgs(bundle, isSharedByMe ? "VIDEO_SHARE_BY_ME" : "VIDEO_SHARE_WITH_ME", R.string.share_media_title, "VIDEO_SELECTED",
                        R.string.selected_videos_title);
                bundle.putByte("adapter_view_mode", (byte) 1);
                bundle.putInt("options_menu_res_id", R.menu.share_videos_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_video_playlists) {
                putAdapterArgs(bundle, isSharedByMe ? "VIDEO_PLAYLIST_SHARE_BY_ME" : "VIDEO_PLAYLIST_SHARE_WITH_ME", R.string.share_video_playlists_title,
                        "VIDEO_PLAYLIST_SELECTED", R.string.selected_video_playlists_title);
                bundle.putByte("adapter_view_mode", (byte) 1);
                bundle.putInt("options_menu_res_id", R.menu.share_playlists_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_picture_groups) {
                // Picture groups bypass putAdapterArgs: the adapter type depends only on ownership
                // and no name is set. The second options_menu_res_id overwrites the first, which
                // leaves the albums menu.
                bundle.putString("adapter_type", isSharedByMe
                        ? "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME"
                        : "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME");               
                bundle.putInt("options_menu_res_id", R.menu.share_pictures_menu);
                bundle.putByte("adapter_view_mode", (byte) 1);
                bundle.putInt("options_menu_res_id", R.menu.share_albums_menu);
                bundle.putBoolean("disable_open", true);

                openFragment(bundle);
            } else if (id == R.id.share_row_songs) {
                putAdapterArgs(bundle, isSharedByMe ? "SONG_SHARE_BY_ME" : "SONG_SHARE_WITH_ME", R.string.share_songs_title, "SONG_SELECTED",
                        R.string.selected_songs_title);
                // Songs, song playlists, documents and folders use view mode 0 and hide the header
                // view.
                bundle.putByte("adapter_view_mode", (byte) 0);
                bundle.putBoolean("show_header_view", false);
                bundle.putInt("options_menu_res_id", R.menu.share_songs_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_song_playlists) {
                putAdapterArgs(bundle, isSharedByMe ? "SONG_PLAYLIST_SHARE_BY_ME" : "SONG_PLAYLIST_SHARE_WITH_ME", R.string.song_playlists_title,
                        "SONG_PLAYLIST_SELECTED", R.string.song_playlists_title);
                bundle.putByte("adapter_view_mode", (byte) 0);
                bundle.putBoolean("show_header_view", false);
                bundle.putInt("options_menu_res_id", R.menu.share_playlists_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_documents) {
                putAdapterArgs(bundle, isSharedByMe ? "DOCUMENT_SHARE_BY_ME" : "DOCUMENT_SHARE_WITH_ME",
                        R.string.share_documents_title, "DOCUMENT_SELECTED", R.string.selected_documents_title);
                bundle.putByte("adapter_view_mode", (byte)0);
                bundle.putBoolean("show_header_view", false);
                bundle.putInt("options_menu_res_id", R.menu.share_documents_menu);
                openFragment(bundle);
            } else if (id == R.id.share_row_folders) {
                putAdapterArgs(bundle, isSharedByMe ? "FOLDERS_SHARE_BY_ME" : "FOLDERS_SHARE_WITH_ME", R.string.share_folders_title,
                        "FOLDERS_SELECTED", R.string.selected_folders_title);
                bundle.putByte("adapter_view_mode", (byte)0);
                bundle.putBoolean("show_header_view", false);
                bundle.putInt("options_menu_res_id", R.menu.share_folders_menu);
                bundle.putBoolean("disable_open", true);
                openFragment(bundle);
            }else if (id == R.id.share_row_contacts) {
                // The contacts and groups rows forward the current shareItem, overwriting the
                // argument item put above, so they see data from a GET_SHARE reply.
                if(shareItem!=null){
                    bundle.putSerializable("share_item_dto", shareItem);
                }
                bundle.putBoolean("share_contact_edit", true);
                bundle.putString("name", getString(R.string.share_members_title));
                openFragment(bundle);
            } else if (id == R.id.share_row_groups) {
                if(shareItem!=null){
                    bundle.putSerializable("share_item_dto", shareItem);
                }
                bundle.putBoolean("share_groups_edit", true);
                bundle.putString("name", getString(R.string.share_members_title));
                openFragment(bundle);                            
            }
        }
    }

    /**
     * Chooses the first adapter type and title string for an existing share, and the second for a
     * new share built from the selection. Both int arguments are string resource ids, read with
     * getString for the name. Example: the pictures row of an owned existing share gets
     * "PICTURE_SHARE_BY_ME"; for a new share it gets "PICTURE_SELECTED".
     */
    private void putAdapterArgs(Bundle book, String adapterType1, int optionMenuResId1, String adapterType2,
            int optionMenuResId2) {
        if (hasShareUid()) {
            book.putString("adapter_type", adapterType1);
            book.putString("name", getString(optionMenuResId1));                        
        } else {
            book.putString("adapter_type", adapterType2);
            book.putString("name", getString(optionMenuResId2));            
        }        
    }

    /**
     * Builds the add dialog from share_add_options and attaches AddChoiceListener to receive the
     * choice.
     */
    private void showSelectionDialog() {
        ShareDetailFragment$AddChoiceListener listener = new ShareDetailFragment$AddChoiceListener(this);

        final List<String> items = new ArrayList<String>();
        String[] resItems = getResources().getStringArray(R.array.share_add_options);
        // resIds holds each shown label's 1-based position in the full array, so the listener sees
        // the same number for a choice whether or not entries were left out. Example: restricted
        // mode with six entries shows entries three to six with ids 3, 4, 5 and 6, and the last
        // two slots stay 0.
        int[] resIds = new int[resItems.length];
        int index = 0;
        // in restricted mode the first two options are left out
        for (int i = 0; i < resItems.length; i++) {
            if ((i != 0 && i != 1) || !restrictedMode) {
                items.add(resItems[i]);
                resIds[index++] = i + 1;
            }
        }
        final SelectionDialog d = new SelectionDialog(getActivity(), mLog);
        d.setTitle(R.string.share_add_dialog_title);
        d.setItemsWithSelection(items.toArray(new String[]{}), resIds, -1);
        d.setOwnerActivity(getActivity());

        d.setOnItemSelectionListener(listener);
        d.hideButtons(false);
        d.show();
    }

    /**
     * Handles returns from the contacts and groups lists started by AddChoiceListener, and from
     * the pickers.
     */
    @Override
    public void onActivityResult(int controllerNumber, int resultCode, Intent intent) {
        super.onActivityResult(controllerNumber, resultCode, intent);

        switch (controllerNumber) {
        case 1:
        case 2:
        case 3:
            // Any return for codes 1 to 3, even a cancelled one, stops later contacts and groups
            // lists from being asked to refresh.
            contactsRefresh = false;
            break;
        default:
            break;
        }

        // For these codes, a non-cancelled result means the helper's selection has changed. An
        // existing share sends that selection with an add-resources request, whose success clears
        // the selection and recounts; a new share only recounts from the selection.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (controllerNumber) {
            case 1:
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            case 13:
                if (hasShareUid()) {
                    requestTask = createRequestTask();
                    requestTask.execute(ShareRequestParams.addResources(shareUid, mShareOptionsHelper.getSelectedItems()));
                } else {
                    refreshCounts();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Row screens open only when the host activity implements FragmentsReplaceableInterface;
     * otherwise the click does nothing.
     */
    private void openFragment(Bundle bundle) {
        Activity activity = getActivity();
        if (activity instanceof FragmentsReplaceableInterface) {
            ((FragmentsReplaceableInterface) activity).replaceFragment(bundle);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Object log[] = {parent, view, position, id};
        // Compares the adapter's row id with the contacts count string id. A match opens the
        // contact editor for this share without a share item.
        if (id == R.string.share_count_contacts) {
            Bundle bundle = new Bundle();
            bundle.putString("share_uid", shareUid);
            bundle.putBoolean("share_contact_edit", true);
            openFragment(bundle);
        } else {
            if (parent.getAdapter().getItem(position) != null) {
                Object o = parent.getAdapter().getItem(position);
                // GroupData that is not also ContactData opens that group's contacts under the
                // group's name; other items do nothing.
                if (!(o instanceof ContactData) && o instanceof GroupData) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("share_contact_edit", true);
                    bundle.putString("name", ((GroupData)o).getGroupName());
                    bundle.putSerializable("group_contacts", (GroupData)o);
                    openFragment(bundle);
                }
            }
        }
    }

    /**
     * Builds a progress dialog that does not close on an outside touch. Dismissal in this code
     * goes through the progressDialog field, so a new one is created only before it is shown, as
     * onCreate and RemoveShareResultHandler.onPreExecute do.
     */
    final void createDialog() {
        progressDialog = mDialogFactory.createProgressDialog(getActivity(), false, null,
                new ShareDetailFragment$ProgressCancelListener(this));
        progressDialog.setCanceledOnTouchOutside(false);
    }
        
	@Override
	public void onPreExecute() {
		  // Runs before each of this fragment's own requests and reuses the existing dialog rather
		  // than creating one.
		  mDialogFactory.showDialogOnUiThread(getActivity(), progressDialog);		
	}
        
	@Override
	public void onSuccess(ShareRequestResult result) {
        	// Only CREATE_SHARE sets this flag, and the activity is finished only after the result
        	// has been handled.
        	boolean doFinish = false; 
	
		// Progress is dismissed for any result, including null.
		mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);	
		
        if (result != null) {
	      	if (result.getRequestType() == ShareRequestParams.RequestType.CREATE_SHARE) {
	      		mToastFactory.makeToast(R.string.share_created, Toast.LENGTH_LONG).show();
	      		doFinish = true;
	      	} else if (result.getRequestType() == ShareRequestParams.RequestType.ADD_RESOURCES) {
				mToastFactory.makeToast(R.string.share_items_added, Toast.LENGTH_LONG).show();
	    		mShareOptionsHelper.clearSelection();
	    		// For an owned share, refreshCounts then starts GET_SHARE, so the new totals come
	    		// from the server; for a share that is not mine it changes nothing.
	    		refreshCounts();	    		
	    		Intent intent = new Intent(SHARE_UPDATE_ACTION);
	            // Relies on AttachedRequestTask having checked for an activity before delivering
	            // the result.
	            getActivity().sendBroadcast(intent);

	    	} else if (result.getRequestType() == ShareRequestParams.RequestType.GET_SHARE) {
	            Object o[] = { result.shareItem };
	            if (result.shareItem != null) {
	        		    // The reply replaces shareItem, so the menu and the contacts and groups
	        		    // rows use the server's copy; a null reply keeps the old item.
	        		    shareItem = result.shareItem; 
	        			getActivity().invalidateOptionsMenu(); // refresh menu items for the loaded share
	                    applyResourceSummary(shareItem);
	            }
	    	} else if (result.getRequestType() == ShareRequestParams.RequestType.RESEND_NOTIFICATION) {
				mToastFactory.makeToast(R.string.share_notification_resent, Toast.LENGTH_LONG).show();
	    	}
        }
        
        if (doFinish) {
        	Activity activity = getActivity();
        	if (activity != null) {
        		activity.finish();
        	}
        }        

	}
        
	@Override
	public void onFail(final ShareModelException ex) {
		// Nothing is shown when the exception is null or the fragment has no activity. Otherwise
		// the dismissal and the error run on the UI thread.
		Activity activity = getActivity();

        if (ex != null && activity != null) {                    
			activity.runOnUiThread(new ShareDetailFragment$ShowErrorRunnable(this, activity, ex));
        }
	}

	@Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.share_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		 // Edit and add are offered only for a share that is mine, and a missing share item also
		 // hides remove. Example: a share shared with me shows only remove.
		 if (shareItem!= null && isSharedByMe(shareItem)) {
           sharedByMe = true;
       }
       if (!sharedByMe) {
           mFragmentMenuHelper.hideItem(menu, R.id.menu_share_edit);
           mFragmentMenuHelper.hideItem(menu, R.id.menu_share_add);
       }
		
        // Without a share item there is nothing to edit, extend or remove.
        if (shareItem == null) {
            mFragmentMenuHelper.hideItem(menu, R.id.menu_share_add);
            mFragmentMenuHelper.hideItem(menu, R.id.menu_share_edit);
            mFragmentMenuHelper.hideItem(menu, R.id.menu_share_remove);
        }

    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.menu_share_edit) {
            // Edit hands the current shareItem and its content token to the helper to open the
            // share screen.
            mShareOptionsHelper.openShareActivity(getActivity().getBaseContext(),
                    shareItem.getContentToken(), shareItem);
        } else if (item.getItemId() == R.id.menu_share_add) { // add
            showSelectionDialog();
        } else if (item.getItemId() == R.id.menu_share_remove) { // remove
            
            Activity activity = getActivity();
            ShareDescriptionItem aItem = shareItem;
            // One handler serves both kinds of removal; only the request started by the dialog's
            // button differs.
            ShareResultHandler resultHandler = new ShareDetailFragment$RemoveShareResultHandler(this, activity, aItem);

            AlertDialog dialog;
            DialogInterface.OnClickListener onClickListenerPositiveButtonNo = null;
            String title = getString(R.string.share_remove_title);
            String message;
            // The choice follows the type set in onCreate from the argument item. A type matching
            // neither string shows no dialog.
            if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                message = getString(R.string.share_remove_by_me_message);
                onClickListenerPositiveButtonNo = new ShareDetailFragment$RemoveOwnShareClickListener(this, resultHandler, aItem);
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())) {
                message = getString(R.string.share_remove_with_me_message);
                onClickListenerPositiveButtonNo = new ShareDetailFragment$RemoveSharedWithMeClickListener(this, resultHandler, aItem);
            } else {
                return super.onOptionsItemSelected(item);
            }

            // Cancel has no listener. Only the remove button starts a request, which records
            // instrumentation and runs the handler.
            DialogDetails dialogDetails = new DialogDetails(
                    activity, DialogDetails.MessageType.WARNING,
                    title, message, getString(R.string.dialog_button_cancel),
                    null, getString(R.string.dialog_button_remove), onClickListenerPositiveButtonNo);
            dialog = DialogFactory.buildAlertDialog(dialogDetails);
            dialog.setOwnerActivity(activity);
            mDialogFactory.showDialogOnUiThread(activity, dialog);
        }
        // Every branch that reaches this line returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    // a share without owner and sharer, or whose owner has a uid, counts as shared by me
    private static boolean isSharedByMe(ShareDescriptionItem item) {
        User owner = item.getOwner();
        if (owner == null) {
            owner = item.getSharer();
        }
        // Example: no owner and a sharer with uid "u1" give true; an owner with an empty uid gives
        // false.
        return (owner == null || !TextUtils.isEmpty(owner.getUid()));
    }

}
