/*
 * Shows one query's items in a list or grid and acts on them. In onCreate the fragment builds
 * queryDto from its arguments and from saved sort, group and filter choices. setupView then
 * creates the adapter and files visitor around that query. Taps, long presses, the options menu
 * and the action mode route into opening, playing, deleting, sharing, downloading, favoriting or
 * uploading. Group and filter changes release the adapter and rebuild it with setupView(null),
 * while sort changes only reload it. An upload mode binds footer buttons to a selection container,
 * and the ContentPicker methods block taps until a picked file's local path is returned to the
 * host activity.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowState;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTask;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactory;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.util.FragmentAlbumHelper;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.FragmentUIHelper;
import com.bridato.syncdrive.android.ui.util.NewAlbumHelperFactory;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ShareUploadHelper;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NewAlbumDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.SortInfo;
import com.bridato.syncdrive.android.ui.gui.views.Files;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class DataViewFragment extends AbstractDataFragment<DescriptionItem> implements View.OnTouchListener, AdapterView.OnItemClickListener, Constants, ContentPicker {

    /**
     * Static, so it is shared by every instance: onCreateView overwrites it only when the host
     * activity has extras, and onClick reads it to choose an album share over a manual upload.
     */
    public static IPDRepositoryKey repositoryKey;
    public static String repositoryKeyValue;
    /**
     * Static flag cleared when a repository key and value both arrive, or when the upload-source
     * dialog opens, and set again when a collection or the music screen is opened.
     */
    public static boolean musicActionEnabled = true;
    /**
     * Built by setupHeader for path queries. A tap on the header row or view opens it, and the
     * back key opens it from the root of an "ALL" list.
     */
    protected FolderDescriptionItem headerFolderItem;
    protected Button uploadButton;
    protected Button renameButton;
    protected Button cancelButton;
    protected TextView uploadStatusText;
    /**
     * At most one task is kept; cancelPlayNowTask runs before each new one is assigned, so an
     * older task never keeps playing alongside a new one.
     */
    protected AddCollectionToPlayNowTask addToPlayNowTask;

    private boolean noPath;
    private boolean headerAdded;
    /**
     * Set when the action menu is inflated and cleared by the first onMenuItemClicked, so only one
     * menu click per opened action mode is acted on unless a branch sets it again.
     */
    private boolean actionModeActive;
    private NewAlbumDescriptionItem newAlbumItem;
    /**
     * Read from a resource in onCreate; when false, video lists hide the R.id.of and R.id.nm menu
     * items in onPrepareOptionsMenu.
     */
    private boolean newAlbumEnabled;
    private String repositoryTitle;
    /**
     * Target folder of a manual upload; taken from "myfiles_path" when that is non-empty,
     * otherwise from "upload_path".
     */
    String uploadPath;
    /**
     * Resource flag read in onCreate; without it setupHeader builds headerFolderItem but shows no
     * header, and onItemClick does not shift positions.
     */
    private boolean headerEnabled;

    // list state of this screen whose declarations were lost in decompiling
    protected boolean isPicker;
    // 1 = grid, 0 = list
    protected byte adapterViewMode;
    /**
     * Passed unchanged to the files visitor created in setupView; 0 when the argument is missing.
     */
    protected byte fragmentItemType;
    // -1 = no options menu
    protected int optionsMenuResId = -1;
    /**
     * Every path that finds this true dismisses the pending dialog first and then clears it, so
     * the dialog is closed at most once.
     */
    protected boolean loadingDialogPending;
    /**
     * Set by onUpdateError; while true, onCreateOptionsMenu hides R.id.kD.
     */
    protected boolean errorShown;
    /**
     * Lets onFinishUpdate restore positions even for a non-determinate update; it is cleared there
     * after one use.
     */
    protected boolean isTabSelected;
    /**
     * Position to scroll back to after the next finished update; reset to -1 once the scroll has
     * been posted.
     */
    protected int lastItemSelected = -1;
    protected int touchedPosition = -1;
    /**
     * Snapshot of the offline state taken when the adapter is created.
     */
    protected boolean offlineMode;
    // set while a picked item is being fetched, so further taps wait
    private boolean clickBlocked;
    /**
     * Inflated without a parent in onCreateView and nulled in onDestroyView; onUpdateError does
     * nothing while it is null, so no view is touched after the view is gone.
     */
    protected TextView statusTextView;

    @Inject
    AddCollectionToPlayNowState mAddCollectionToPlayNowState;
    @Inject
    AddCollectionToPlayNowTaskFactory mAddCollectionToPlayNowTaskFactory;
    @Inject
    BatteryState mBatteryState;
    @Inject
    DateHelper mDateHelper;
    @Inject
    DeletePlaylistActionFactory mDeletePlaylistActionFactory;
    @Inject
    DescriptionFilesVisitorFactory mDescriptionFilesVisitor;
    @Inject
    DescriptionItemAdapterFactory mDescriptionItemAdapterFactory;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    FavoriteFileActionFactory mFavoriteFileActionFactory;
    @Inject
    FragmentAlbumHelper mFragmentAlbumHelper;
    @Inject
    FragmentUIHelper mFragmentUIHelper;
    @Inject
    IPermissionNotification mIPermissionNotification;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    MusicManager mMusicManager;
    @Inject
    NewAlbumHelperFactory mNewAlbumHelperFactory;
    @Inject
    PermissionManager mPermissionManager;
    @Inject
    Provider<PlayNowHandler> mPlayNowHandlerProvider;
    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;
    @Inject
    ShareUploadHelper mShareUploadHelper;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    UploadFileActionFactory mUploadFileActionFactory;
    @Inject
    UploadStatusUiUpdater mUploadStatusUiUpdater;
    @Inject
    VaultSyncManager mVaultSyncManager;

    /**
     * When false, the list gets no type header from FragmentUIHelper.addHeaderView; grid mode
     * never uses it.
     */
    private boolean showHeaderView = true;

    /**
     * When false, onCreateView builds the adapter only if one already exists; otherwise it is
     * created later by setupView(null) from a group or filter change.
     */
    private boolean autoInitData = true;

    /**
     * Forces the folder header even when the path query has no path.
     */
    boolean nonHandsetRootFolder = false;

    protected int numberOfElements = 0;

    /**
     * Default 1; onCreate replaces it only with a non-negative value from the arguments or
     * preferences.
     */
    private int groupBy = 1;

    /**
     * -1 means no choice yet; onCreate derives a level from the query's sorting in that case so
     * the sort dialog can preselect it.
     */
    private int sortBy = -1;

    /**
     * Default 0, used when filtering is disabled or nothing was stored.
     */
    private int filterBy = 0;

    private boolean isPickerForSharing = false;
    private boolean isPickerForGetContent = false;

    /**
     * When true, openDescriptionItem returns at once, so taps select or do nothing but never open.
     */
    private boolean disableOpen = false;

    /**
     * Upload mode: setupView binds the footer buttons and enters the selection state, and the date
     * helper stops using timeline dates.
     */
    boolean showUploadView = false;

    /**
     * A non-empty value makes openDescriptionItem pass the "share_item_dto" argument to the
     * visitor.
     */
    private String shareUid = null;

    // Keys for preferences

    private static final String KEY_DATAVIEWFRAGMENT_SORT_BY = "dvfsb";

    private static final String KEY_DATAVIEWFRAGMENT_GROUP_BY = "dvfgb";

    private static final String KEY_DATAVIEWFRAGMENT_FILTER_BY = "dvffb";

    /**
     * Registered in onAttach and unregistered in onDetach, both only in mode 2. It reloads the
     * adapter when the fragment is still attached and has one.
     */
    private final BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && adapter != null) {
                adapter.reload();
            }
        }
    };

    /**
     * Created on first use by postRefresh and reused, so repeated refreshes post the same menu
     * invalidation.
     */
    private Runnable refreshRunnable = null;

    /**
     * Adapter type as passed in, before any month-timeline mapping; preference keys and
     * setFilterBy use it, so a saved choice stays under the original type name.
     */
    private String adapterType = null;

    /**
     * General date range; the picture- and movie-specific ranges below take precedence for their
     * own item types.
     */
    private String dateRange = null;

    private String pictureDateRange = null;

    private String movieDateRange = null;

    /**
     * Raw adapter-view position of the last tap, header rows included; getLastSelectedPosition
     * falls back to it when no item is selected.
     */
    private int lastClickedPosition = -1;

    /** Adapter index of the last tapped item, without any header row. -1 until the first tap. */
    private int lastClickedIndex = -1;

    /** Values read from the fragment arguments that are needed to build the query. */
    private class Params {
        String adapterType;
        String repository;
        String query;
        String myFilesPath;
        String collectionName;
        String genreName;
        String artistName;
        /**
         * sortField and sortDirection feed createQuery and applyTypeAndSorting; a later
         * non-negative sortBy overrides them with a preset.
         */
        String sortField;
        String sortDirection;
    }

    /**
     * Starts the screen picked in the upload-source dialog, whose entries come from R.array.Y: 0
     * opens the gallery grid, 1 the music activity and 2 the document list. Each is started in
     * MODE 2 with request code 461, and any other index starts nothing.
     */
    private void openUploadSource(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 2);
        bundle.putString("name", getResources().getStringArray(R.array.Y)[index]);
        bundle.putString("upload_path", uploadPath);
        // The repository key and value from the host's extras are copied, so the child screen
        // uploads to the same repository.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            IPDRepositoryKey key = (IPDRepositoryKey) extras.getSerializable(getActivity()
                    .getString(R.string.hN));
            String keyValue = (String) extras.get(getActivity().getString(R.string.hO));
            bundle.putSerializable(getActivity().getString(R.string.hN), (Serializable) key);
            bundle.putString(getActivity().getString(R.string.hO), keyValue);
        }
        if (index == 1) {
            Intent intent = new Intent(getActivity(), mMusicManager.getMusicActivityClass());
            intent.putExtras(bundle);
            startActivityForResult(intent, 461);
        } else if (index == 0) {
            bundle.putString("adapter_type", "GALLERY");
            bundle.putString("collection_name", "");
            Intent intent = new Intent(getActivity(), GridActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("is_action_bar_without_spinner", true);
            startActivityForResult(intent, 461);
        } else if (index == 2) {
            bundle.putString("adapter_type", "DOCUMENT");
            bundle.putString("collection_name", getString(R.string.kj));
            bundle.putInt("MODE", 2);
            if (showTabletUI()) {
                bundle.putBoolean("show_header_view", true);
            }
            Intent intent = new Intent(getActivity(), ListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 461);
        }
    }

    /**
     * Asks for the storage permissions through the permission dialog activity; nothing waits for
     * its result here.
     */
    private void showPermissionDialog() {
        Intent intent = new Intent(getActivity(), PermissionDialogActivity.class);
        intent.putExtra("requested_permissions", PermissionConstant.STORAGE_PERMISSIONS);
        startActivity(intent);
    }

    /**
     * Reads every argument, resolves the stored group, sort and filter choices, and builds
     * queryDto. onCreateView and setupView read queryDto, so this must finish first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decides whether setupHeader may show a folder header and whether onItemClick treats list
        // position 0 as that header.
        headerEnabled = getResources().getBoolean(R.bool.aU);
        setHasOptionsMenu(true);

        // Params holds argument values that are needed only while the query is built and are not
        // kept as fields.
        Params params = new Params();

        if (getArguments() != null) {
            params.adapterType = getArguments().getString("adapter_type");
            fragmentItemType = getArguments().getByte("fragment_item_type", (byte) 0);
            // A missing "MODE" or "adapter_view_mode" argument keeps the field's current value.
            mode = getArguments().getInt("MODE", mode);
            adapterViewMode = getArguments().getByte("adapter_view_mode", adapterViewMode);
            params.repository = getArguments().getString("repository");
            repositoryTitle = getArguments().getString("repository_displayed_title");
            params.myFilesPath = getArguments().getString("myfiles_path");
            if (TextUtils.isEmpty(params.myFilesPath)) {
                uploadPath = getArguments().getString("upload_path");
            } else {
                uploadPath = params.myFilesPath;
            }
            params.query = getArguments().getString("query");
            showHeaderView = getArguments().getBoolean("show_header_view", true);
            numberOfElements = getArguments().getInt("number_of_elements", numberOfElements);
            nonHandsetRootFolder = getArguments().getBoolean("non_handset_root_folder", false);
            params.collectionName = getArguments().getString("collection_name");
            params.genreName = getArguments().getString("genre_name");
            params.artistName = getArguments().getString("artist_name");
            dateRange = getArguments().getString("DATE_RANGE");
            pictureDateRange = getArguments().getString("DATE_RANGE_PICTURE");
            movieDateRange = getArguments().getString("DATE_RANGE_MOVIE");
            params.sortField = getArguments().getString("field");
            params.sortDirection = getArguments().getString("direction");
            autoInitData = getArguments().getBoolean("auto_init_data_on_create", true);
            showUploadView = getArguments().getBoolean("show_upload_view", false);
            shareUid = getArguments().getString("share_uid");
            // 0 stands for "no menu supplied" and leaves optionsMenuResId at -1, so
            // onCreateOptionsMenu inflates nothing.
            int menuRes = getArguments().getInt("options_menu_res_id", 0);
            if (menuRes != 0) {
                optionsMenuResId = menuRes;
            }
            // An explicit "group_by" argument wins, then the saved preference, then -1. For
            // example, with no argument and no stored "dvfgb_SONG_1" the value is -1 and groupBy
            // stays 1.
            String groupByKey = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_GROUP_BY, params.adapterType, mode);
            final int groupBy = getArguments().getInt("group_by", mPep.getIntOrDefault(groupByKey, -1));
            if (groupBy >= 0) {
                this.groupBy = groupBy;
            }
            String sortByKey = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_SORT_BY, params.adapterType, mode);
            // Same lookup for sorting; -1 leaves sortBy negative, so the level is derived from the
            // query further down.
            final int sortBy = getArguments().getInt("sort_by", mPep.getIntOrDefault(sortByKey, -1));
            if (sortBy >= 0) {
                this.sortBy = sortBy;
            }
            isPicker = getArguments().getBoolean("is_picker");
            isPickerForSharing = getArguments().getBoolean("is_picker_for_sharing");
            isPickerForGetContent = getArguments().getBoolean("is_picker_for_get_content");
            adapterType = params.adapterType;
            // Pickers get no filter: the stored filter is neither read here nor saved in
            // setFilterBy.
            if (isFilterEnabled()) {
                String filterByKey = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_FILTER_BY, params.adapterType, mode);
                int filterBy = getArguments().getInt("filter_by", mPep.getIntOrDefault(filterByKey, -1));
                // A month timeline opened with a query and with no stored or passed filter starts
                // at filter 0 instead of staying unfiltered.
                if (filterBy == -1 && !TextUtils.isEmpty(params.query)) {
                    String monthAdapterType = params.adapterType;
                    boolean b = monthAdapterType.equals("MONTH_TIMELINE_IMAGES")
                            || monthAdapterType.equals("MONTH_TIMELINE_VIDEOS")
                            || monthAdapterType.equals("MONTH_TIMELINE_GALLERY");
                    if (b) {
                        filterBy = 0;
                    }
                }
                if (filterBy >= 0) {
                    this.filterBy = filterBy;

                    // With a filter and a query, month-timeline types are queried as plain media
                    // types: "MONTH_TIMELINE_IMAGES" becomes "PICTURE". The adapterType field
                    // keeps the month name for the preference keys.
                    if (!TextUtils.isEmpty(params.query)) {
                        if (params.adapterType.equals("MONTH_TIMELINE_IMAGES")) {
                            params.adapterType = "PICTURE";
                        } else if (params.adapterType.equals("MONTH_TIMELINE_VIDEOS")) {
                            params.adapterType = "MOVIE";
                        } else if (params.adapterType.equals("MONTH_TIMELINE_GALLERY")) {
                            params.adapterType = "GALLERY";
                        }
                    }
                }
            }
            disableOpen = getArguments().getBoolean("disable_open");
        }
        // Must run before the adapter exists, because the rows it formats read dates through
        // mDateHelper.
        applyDateHelperMode();

        // The filter narrows a gallery type to the item type actually queried; the same call in
        // setFilterBy repeats this when the filter changes.
        String adapterItemType = QueryLogicHelper.resolveGalleryType(params.adapterType, filterBy);
        ListQueryDto dto = mQueryLogicHelper.createQuery(groupBy, adapterItemType, params.sortField, params.query,
                params.myFilesPath, params.repository, shareUid, getArguments().getString("server"),
                getArguments().getString("share_location"),
                getArguments().getString("share_sub_folder_link"),
                getArguments().getString("share_dv_server"));
        mQueryLogicHelper.applyTypeAndSorting(dto, adapterItemType, params.sortField, params.sortDirection, mode);

        // Any change in the adapter's data redraws the options menu, because several items there
        // depend on whether rows are loaded.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        };

        // Picks one date range: the picture range for "PICTURE" and the movie range for "MOVIE"
        // when set, else the general range. For example, "MOVIE" with an empty movie range and a
        // general range "d" gets "d".
        if (adapterItemType.equals("PICTURE") && !TextUtils.isEmpty(pictureDateRange))
            dto.setDateRange(pictureDateRange);
        else if (adapterItemType.equals("MOVIE") && !TextUtils.isEmpty(movieDateRange))
            dto.setDateRange(movieDateRange);
        else if (!TextUtils.isEmpty(dateRange))
            dto.setDateRange(dateRange);

        // Without a stored choice the sort level is read back from the query, except for "ALL",
        // which is fixed at 0. With a choice, the preset replaces the query's sorting.
        if (sortBy < 0) {
            int actualSortBy = sortBy;
            if ("ALL".equals(adapterItemType)) {
                actualSortBy = 0;
            } else if (dto != null && dto.getSorting() != null) {
                SortInfo sortInformation = dto.getSorting();
                actualSortBy = mQueryLogicHelper.getSortLevel(sortInformation.getField(), sortInformation.getSortType());
            }
            sortBy = actualSortBy;
        } else {
            mQueryLogicHelper.applySortPreset(sortBy, dto);
        }
        // These names are set after the query is created, so they override anything createQuery
        // derived from the other arguments.
        dto.setRepoName(params.repository);
        dto.setCollectionName(params.collectionName);
        dto.setGenreName(params.genreName);
        dto.setArtistName(params.artistName);
        // queryDto is assigned only after it is complete, so the field never holds a partly built
        // query.
        queryDto = dto;

        newAlbumEnabled = getResources().getBoolean(R.bool.aQ);
    }

    /**
     * Upload mode uses plain dates; every other mode uses timeline dates. setSortBy calls this
     * again before applying a preset.
     */
    private void applyDateHelperMode() {
        if (showUploadView) {
            mDateHelper.setUseTimelineDate(false);
        } else {
            mDateHelper.setUseTimelineDate(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 12 for request 12 carries items to share: each extra whose key contains the
        // R.string.rB text is an item, and the R.string.hN extra is the repository key. Items
        // follow the bundle's key order.
        if (requestCode == 12 && resultCode == 12) {
            List<DescriptionItem> itemsToShare = new ArrayList<DescriptionItem>();
            Bundle extras = data.getExtras();
            IPDRepositoryKey searchedRepoId = null;
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                if (key.contains(getActivity().getString(R.string.rB))) {
                    itemsToShare.add((DescriptionItem) extras.get(key));
                } else if (key.equals(getActivity().getString(R.string.hN))) {
                    searchedRepoId = (IPDRepositoryKey) extras.getSerializable(key);
                }
            }
            mShareUploadHelper.startAddToGroupspace(searchedRepoId, itemsToShare);
        }
    }

    /**
     * -1 means no choice was made, so nothing is stored. The key uses the adapter type as passed
     * in and the mode, the same key onCreate reads.
     */
    private void saveSortBy() {
        if (mPep != null && sortBy != -1) {
            String s = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_SORT_BY, adapterType, mode);
            mPep.putInt(s, sortBy);
        }
    }

    /**
     * Skips -1 and writes under the same key format that onCreate reads, so a stored value is read
     * back for the same adapter type and mode.
     */
    private void saveGroupBy() {
        if (mPep != null && groupBy != -1) {
            final String s = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_GROUP_BY, adapterType, mode);
            mPep.putInt(s, groupBy);
        }
    }

    /**
     * Inflates only when a menu resource was supplied. Two resource flags hide groups of items,
     * and after an update error R.id.kD is hidden when present.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (optionsMenuResId != -1) {
            if (getActivity() != null) {
                inflater.inflate(optionsMenuResId, menu);
                if (!getResources().getBoolean(R.bool.aS)) {
                    mFragmentMenuHelper.hideItem(menu, R.id.pj);
                    mFragmentMenuHelper.hideItem(menu, R.id.pm);
                    mFragmentMenuHelper.hideItem(menu, R.id.pk);
                    mFragmentMenuHelper.hideItem(menu, R.id.oV);
                }
                if (!getResources().getBoolean(R.bool.aT)) {
                    mFragmentMenuHelper.hideItem(menu, R.id.lQ);
                }
                if (errorShown && menu.findItem(R.id.kD) != null) {
                    mFragmentMenuHelper.hideItem(menu, R.id.kD);
                }
            }
        }
    }

    /**
     * Hides or shows items in three cases: mode 2 shows none, pickers show only selection and
     * new-group items, and every other screen applies the rules below in order, so a later rule
     * can hide what an earlier one left visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mode == 2) {
            FragmentMenuHelper.hideAllItems(menu);
        } else if (isPicker) {
            FragmentMenuHelper.hideAllItems(menu);
            // Only pickers of single items, those without a group media type, offer the select
            // item here.
            if (isPickerSelection(isPicker, queryDto.getTypeOfItem())) {
                mFragmentMenuHelper.showItem(menu, R.id.lZ);
            }
            String typeOfItem = null;
            if (queryDto != null) {
                typeOfItem = queryDto.getTypeOfItem();
            }
            if (typeOfItem != null) {
                if (typeOfItem.equals("GALLERY_ALBUMS")) {
                    mFragmentMenuHelper.showItem(menu, R.id.u);
                } else if (typeOfItem.equals("PLAYLISTS")) {
                    mFragmentMenuHelper.showItem(menu, R.id.v);
                }
            }
        } else {
            // Timelines, repository lists and recent items hide the R.id.nm and R.id.fm items.
            if (queryDto != null && hidesSortAndFilter(queryDto.getTypeOfItem())) {
                mFragmentMenuHelper.hideItem(menu, R.id.nm);
                mFragmentMenuHelper.hideItem(menu, R.id.fm);
            }
            // The get-content picker shows no sync status, so the sync helper is neither refreshed
            // nor asked to update the menu.
            if (!isPickerForGetContent) {
                mSyncAllNowMenuHelper.refreshBackupStatus();
                mSyncAllNowMenuHelper.updateMenu(menu);
            }

            // In quiet offline mode the helper hides or shows its known items according to the
            // current offline state.
            if (mOfflineModeManager.isQuietOfflineMode()) {
                FragmentMenuHelper.setKnownItemsHidden(menu, mOfflineModeManager.isOfflineMode());
            }

            final ListQueryDto dto = queryDto;
            final boolean enabled = newAlbumEnabled;
            // Video lists without new-album support hide R.id.of and R.id.nm; setVisible(enabled)
            // is false inside this branch.
            if (dto != null && QueryLogicHelper.isVideoType(dto.getTypeOfItem())) {
                if (!enabled) {
                    for (int j = 0; j < menu.size(); j++) {
                        MenuItem item = menu.getItem(j);
                        if (item != null) {
                            if (item.getItemId() == R.id.of || item.getItemId() == R.id.nm) {
                                item.setVisible(enabled);
                            }
                        }
                    }
                }
            }

            // True when no adapter exists or no row is loaded yet; song lists and recent items
            // then hide select, sort and play.
            final boolean isRecent;
            if (adapter != null) {
                isRecent = adapter.getLoadedCount() == 0;
            } else {
                isRecent = true;
            }
            final ListQueryDto queryDtoCopy = queryDto;

            if (queryDtoCopy != null && hidesActionsWhenEmpty(queryDtoCopy.getTypeOfItem())) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null) {
                        if (item.getItemId() == R.id.lZ || item.getItemId() == R.id.nm || item.getItemId() == R.id.kt) {
                            item.setVisible(!isRecent);
                        }
                    }
                }
            }
            final FragmentMenuHelper helper = mFragmentMenuHelper;
            // Shared lists hide three items: R.id.ai, R.id.cd and R.id.gj.
            if (queryDtoCopy != null && isSharedQuery(queryDtoCopy)) {
                helper.hideItem(menu, R.id.ai);
                helper.hideItem(menu, R.id.cd);
                helper.hideItem(menu, R.id.gj);
            }

            // In mode 1 an empty adapter hides the select item; the loop stops at the first match.
            if (mode == 1 && adapter != null) {
                if (adapter.getCount() <= 0) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (item != null) {
                            if (item.getItemId() == R.id.lZ) {
                                item.setVisible(false);
                                break;
                            }
                        }
                    }
                }
            }
            // Falls back to the raw "adapter_type" argument when no query exists.
            String typeOfItem;
            if (queryDto != null) {
                typeOfItem = queryDto.getTypeOfItem();
            } else {
                typeOfItem = getArguments().getString("adapter_type");
            }
            if (typeOfItem != null && typeOfItem.equals("SONG_WITH_SPECIFIC_PLAYLIST")) {
                mFragmentMenuHelper.showItem(menu, R.id.x);
            }

            // The get-content picker hides four items, R.id.nm, R.id.nn, R.id.of and R.id.fm, even
            // if earlier rules showed them.
            if (isPickerForGetContent) {
                for (int itemId : new int[] {R.id.nm, R.id.nn, R.id.of, R.id.fm}) mFragmentMenuHelper.hideItem(menu, itemId);
            }
        }
    }

    /**
     * Returns false when detached. The sync helper sees each item first; other ids are matched
     * below, and unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        item.setEnabled(false);
        int id = item.getItemId();
        if (mSyncAllNowMenuHelper.handleMenuItem(activity, item)) {
            result = true;
        } else if (id == R.id.dz || id == R.id.kt) {
            playCurrentList();
            result = true;
        } else if (id == R.id.kD) {
            activity.startActivity(new Intent(activity, PlayNowActivity.class));
            result = true;
        } else if (id == R.id.of) {
            FragmentActivity activity1 = getActivity();
            if (activity1 != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog rows map to stored values {1, 0}: the first row stores 1. The
                        // same array and the current groupBy preselect the matching row.
                        final int[] valuesToStore = new int[] {1, 0};
                        setGroupBy(valuesToStore[which]);
                    }
                };
                SelectionDialog dialog = new SelectionDialog(activity1, mLog);
                dialog.setTitle(R.string.uw);
                dialog.setItemsFromResourceWithSelection(R.array.P, new int[] {1, 0}, groupBy);
                dialog.setOwnerActivity(activity1);
                setSelectionListener(dialog, listener);
                dialog.show();
            }

            result = true;
        } else if (id == R.id.nm) {
            String typeOfItem = getAdapterType();
            FragmentActivity activity1 = getActivity();
            if (activity1 != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row-to-level tables depend on the type at click time. Documents map 0..3
                        // to {0, 2, 3, 4}, "ALL" to {0, 2, 4, 3}, and others to {1, 0}; for
                        // example, the third row of "ALL" (which = 2) stores 4.
                        int col;
                        final String typeOfItem = getAdapterType();
                        if ("DOCUMENT".equals(typeOfItem) || "DOCUMENT_FAVORITES".equals(typeOfItem)) {
                            final int[] valuesToStore = new int[] {0, 2, 3, 4};
                            col = valuesToStore[which];
                        } else if ("ALL".equals(typeOfItem)) {
                            final int[] valuesToStore = new int[] {0, 2, 4, 3};
                            col = valuesToStore[which];
                        } else {
                            final int[] valuesToStore = new int[] {1, 0};
                            col = valuesToStore[which];
                        }
                        setSortBy(col);
                    }
                };
                SelectionDialog dialog = new SelectionDialog(activity1, mLog);
                dialog.setTitle(R.string.tF);
                if ("DOCUMENT".equals(typeOfItem) || "DOCUMENT_FAVORITES".equals(typeOfItem)) {
                    dialog.setItemsFromResourceWithSelection(R.array.I, new int[] {0, 2, 3, 4}, sortBy);
                } else if ("ALL".equals(typeOfItem)) {
                    dialog.setItemsFromResourceWithSelection(R.array.J, new int[] {0, 2, 4, 3}, sortBy);
                } else {
                    dialog.setItemsFromResourceWithSelection(R.array.L, new int[] {1, 0}, sortBy);
                }
                dialog.setOwnerActivity(activity1);
                setSelectionListener(dialog, listener);
                dialog.show();
            }
            result = true;
        } else if (id == R.id.fm) {
            FragmentActivity activity1 = getActivity();
            if (activity1 != null) {
                SelectionDialog dialog = new SelectionDialog(activity1, mLog);
                dialog.setTitle(R.string.gH);
                // Filter rows and values coincide: row 0 stores 0, row 1 stores 1, row 2 stores 2.
                dialog.setItemsFromResourceWithSelection(R.array.j, new int[] { 0, 1, 2 }, filterBy);
                dialog.setOwnerActivity(activity1);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int[] valuesToStore = new int[] {0, 1, 2};
                        setFilterBy(valuesToStore[which]);
                    }
                };
                setSelectionListener(dialog, listener);
                dialog.show();
            }
            result = true;
        } else if (id == R.id.lZ) {
            startSelection();
            result = true;
        } else if (id == R.id.t || id == R.id.A) {
            // Opens the gallery picker for the collection the query shows, so picked items can be
            // added to it.
            PickerGridActivity.startGallery((FragmentActivity) activity, queryDto.getCollectionName());
            result = true;
        } else if (id == R.id.x) {
            PickerSongsActivity.startSongPicker((FragmentActivity) activity, queryDto.getCollectionName());
            result = true;
        } else if (id == R.id.kG) {
            // Deletes the shown collection through the playlist delete action, passing its name,
            // the current item count and a type-specific message; this fragment receives the
            // result.
            Bundle bundle = new Bundle();
            ArrayList<String> collectionNames = new ArrayList<String>();
            collectionNames.add(queryDto.getCollectionName());
            bundle.putStringArrayList("collection_names", collectionNames);
            bundle.putInt("list item count", getItemCount());
            bundle.putString("message", getDeleteMessage());
            mDownloadHelper.setFileAction(mDeletePlaylistActionFactory.create(getActivity()));
            mDownloadHelper.getFileAction().execute(bundle, this);
            result = true;
        } else if (id == R.id.pj) {
            openCollectionOfType("GALLERY");
            result = true;
        } else if (id == R.id.pm) {
            openCollectionOfType("MOVIE");
            result = true;
        } else if (id == R.id.oV) {
            openCollectionOfType("DOCUMENT");
            result = true;
        } else if (id == R.id.pk) {
            // Opens the music screen in MODE 2 when storage permission is held; otherwise only the
            // permission activity starts. The item counts as handled either way.
            FragmentActivity activity2 = getActivity();
            if (activity2 != null) {
                if (!mPermissionManager.hasStoragePermissions()) {
                    startActivity(new Intent(getActivity(), PermissionDialogActivity.class));
                } else {
                    musicActionEnabled = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", (String) getResources().getTextArray(R.array.W)[1]);
                    Intent intent = new Intent(activity2, mMusicManager.getMusicActivityClass());
                    intent.putExtras(bundle);
                    intent.putExtra("MODE", 2);
                    startActivity(intent);
                }
            }
            result = true;
        } else if (id == R.id.pl) {
            // The upload-source dialog hands the picked row index to openUploadSource;
            // musicActionEnabled is cleared before the dialog opens.
            musicActionEnabled = false;
            FragmentActivity activity3 = getActivity();
            if (activity3 != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUploadSource(which);
                    }
                };
                SelectionDialog selection = new SelectionDialog(activity3, mLog);
                selection.setTitle(R.string.vg);
                getResources().getStringArray(R.array.Y);
                selection.setItemsFromResourceWithSelection(R.array.Y, new int[] { 0, 1, 2 }, 0);
                selection.setOwnerActivity(activity3);
                setSelectionListener(selection, listener);
                selection.show();
            }
            result = true;
        } else if (id == R.id.gj) {
            Intent intent3 = new Intent(activity, HelpActivity.class);
            startActivity(intent3);
            result = true;
        } else if (id == R.id.u) {
            createNewAlbum(activity);
            result = true;
        } else if (id == R.id.v) {
            createNewAlbum(activity);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * needsRefresh always returns true, so after a configuration change the last selected or
     * tapped position is scrolled to 100 ms later, once the list has been laid out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (needsRefresh()) {
            int pos = getLastSelectedPosition();
            if (pos != -1) {
                handler.postDelayed(new ScrollToRunnable(pos, true), 100L);
            }
        }
    }

    /**
     * Opens a MODE 2 screen for one media type after a storage permission check: "DOCUMENT" opens
     * a list, while "PICTURE", "GALLERY" and "MOVIE" open grids. Other types start nothing.
     */
    private void openCollectionOfType(String type) {
        musicActionEnabled = true;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!mPermissionManager.hasStoragePermissions()) {
                startActivity(new Intent(getActivity(), PermissionDialogActivity.class));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("MODE", 2);
                bundle.putString("adapter_type", type);
                bundle.putString("collection_name", "");
                Intent intent = null;
                if ("DOCUMENT".equals(type)) {
                    bundle.putString("name", getResources().getString(R.string.vf));
                    intent = new Intent(activity, ListActivity.class);
                } else if ("PICTURE".equals(type) || "GALLERY".equals(type)) {
                    bundle.putString("name", (String) getResources().getTextArray(R.array.X)[0]);
                    intent = new Intent(activity, GridActivity.class);
                } else if ("MOVIE".equals(type)) {
                    bundle.putString("name", getResources().getString(R.string.rv));
                    intent = new Intent(activity, GridActivity.class);
                }
                if (intent != null) {
                    intent.putExtras(bundle);
                    intent.putExtra("is_action_bar_without_spinner", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Month timelines and music categories are downloaded as one query covering the selected
     * groups; other types pass the items themselves. The menu is redrawn afterwards.
     */
    private void downloadSelected() {
        if (adapter != null) {
            ArrayList<DescriptionItem> list = (ArrayList<DescriptionItem>) getSelectedItems();
            if (!list.isEmpty()) {
                if (QueryLogicHelper.isMonthTimelineType(queryDto.getTypeOfItem())) {
                    if (!list.isEmpty()) {
                        ListQueryDto query = mQueryLogicHelper.createTimelineQuery(queryDto, mode, list);
                        mDownloadHelper.downloadQuery(query, false, false);
                    }
                } else if (QueryLogicHelper.isMusicCategory(queryDto.getTypeOfItem())) {
                    if (!list.isEmpty()) {
                        ListQueryDto query = QueryLogicHelper.buildSongGroupsQuery(list, queryDto);
                        mDownloadHelper.downloadQuery(query, false, false);
                    }
                } else if (list.size() > 1) {
                    mDownloadHelper.downloadItems(list, false, false);
                } else if (list.size() == 1) {
                    mDownloadHelper.downloadItem(list.get(0), false, false);
                } else {
                    clearCheckedItems();
                }

                postRefresh();
            }
        }
    }

    /**
     * With one selected item, only an item not yet in the requested state is flipped. For example,
     * asking true for a non-favorite makes it a favorite and passes true on; asking true for a
     * favorite changes nothing and only shows a toast.
     */
    private void toggleFavorites(boolean favoriteState) {
        if (adapter != null) {
            boolean state = favoriteState;
            List<DescriptionItem> favoredItems = new ArrayList<DescriptionItem>();
            if (getSelectedItems().size() == 1) {
                for (DescriptionItem item : getSelectedItems()) {
                    if (item.isFavorite() == !state) {
                        item.setFavorite(!firstItemFavorite());
                        favoredItems.add(item);
                        state = item.isFavorite();
                    }
                }
            } else {
                // If the items differ in state, mark them all as favorite
                if (!allFavorite()) {
                    for (DescriptionItem descriptionItem : getSelectedItems()) {
                        if (setFavoriteInList(descriptionItem, favoredItems)) {
                            state = true;
                            break;
                        }
                    }
                } else {
                    boolean firstFavorite = firstItemFavorite();
                    for (DescriptionItem descriptionItem : getSelectedItems()) {
                        descriptionItem.setFavorite(!firstFavorite);
                        favoredItems.add(descriptionItem);
                    }
                    state = !firstFavorite;
                }
            }
            // The action covers all selected items and the final state; it runs only when
            // something changed, otherwise only its summary text is shown. Checks are cleared
            // either way.
            FavoriteFileAction fileAction = mFavoriteFileActionFactory.create(getActivity(), getSelectedItems(), state);
            if (!favoredItems.isEmpty()) {
                mDownloadHelper.setFileAction(fileAction);
                FileAction currentAction = mDownloadHelper.getFileAction();
                mBundleHelperProvider.get();
                currentAction.execute(BundleHelper.buildDismissBundle(true), this);
            } else {
                mToastFactory.makeToast(fileAction.buildSummaryText(state), 1).show();
            }
            clearCheckedItems();
        }
    }

    /**
     * True when every selected item matches the first one's state; an empty selection counts as
     * all alike.
     */
    private boolean allFavorite() {
        boolean favorite = firstItemFavorite();
        boolean favoriteDiffer = false;
        for (DescriptionItem descriptionItem : getSelectedItems()) {
            if (descriptionItem.isFavorite() != favorite) {
                favoriteDiffer = true;
                break;
            }
        }
        return !favoriteDiffer;
    }

    /**
     * False when the selection is null or empty.
     */
    private boolean firstItemFavorite() {
        boolean firstItemFavorite = false;
        List<DescriptionItem> list = getSelectedItems();
        if (list != null && !list.isEmpty()) {
            DescriptionItem firstItem = list.get(0);
            firstItemFavorite = firstItem.isFavorite();
        }
        return firstItemFavorite;
    }

    /**
     * Acts only when the element is not a favorite: every selected item is then marked favorite
     * and the list becomes non-empty, and true stops the caller's loop.
     */
    private boolean setFavoriteInList(DescriptionItem element, List<DescriptionItem> favoredItems) {
        boolean state = false;
        if (!element.isFavorite()) {
            for (DescriptionItem item : getSelectedItems()) {
                item.setFavorite(true);
                favoredItems.add(element);
            }
            state = true;
        }
        return state;
    }

    /**
     * Deletes the selection. The action id selects a collection delete (R.id.dC) over an item
     * delete, and month timelines and music categories go through a query covering the selected
     * groups.
     */
    private void actOnSelection(int action) {
        if (adapter != null) {
            ArrayList<DescriptionItem> list = (ArrayList<DescriptionItem>) getSelectedItems();
            if (!list.isEmpty()) {
                if (QueryLogicHelper.isMonthTimelineType(queryDto.getTypeOfItem())) {
                    if (!list.isEmpty()) {
                        ListQueryDto dto = mQueryLogicHelper.createTimelineQuery(queryDto, mode, list);
                        Bundle bundle = new Bundle();
                        // A timeline's count is the total of elements in the selected months, not
                        // the number of selected rows.
                        int selectionSize = QueryLogicHelper.countElements(list);
                        bundle.putInt("list item count", selectionSize);
                        deleteQuery(bundle, dto);
                    }
                } else if (QueryLogicHelper.isMusicCategory(queryDto.getTypeOfItem())) {
                    if (!list.isEmpty()) {
                        ListQueryDto dto = QueryLogicHelper.buildSongGroupsQuery(list, queryDto);
                        Bundle bundle = new Bundle();
                        bundle.putInt("list item count", list.size());
                        // For one music group its album art path is passed both as thumbnail and
                        // as content token for the confirmation.
                        if (list.size() == 1) {
                            SongGroupsDescriptionItem item = (SongGroupsDescriptionItem) list.get(0);
                            String uri = item.getAlbumArtPath(false);
                            if (!TextUtils.isEmpty(uri)) {
                                bundle.putString("thumbnail_url", uri);
                                bundle.putString("content_token", uri);
                            }
                        }
                        deleteQuery(bundle, dto);
                    }
                } else if (list.size() > 1) {
                    deleteItems(list, action == R.id.dC, adapter.getCount());
                } else if (list.size() == 1) {
                    if (action == R.id.dC) {
                        deleteCollectionItem(list.get(0), getTotalCount());
                    } else {
                        deleteItem(list.get(0), getTotalCount());
                    }
                } else {
                    clearCheckedItems();
                }
            }
        }
    }

    /**
     * Only group items contribute a UID; other selected items are skipped. The count passed on is
     * the list's item count, not the number of groups.
     */
    private void deleteSelectedGroups() {
        ArrayList<DescriptionItem> list = (ArrayList<DescriptionItem>) getSelectedItems();
        if (list != null && !list.isEmpty()) {
            Bundle bundle = new Bundle();
            ArrayList<String> groupUIDs = new ArrayList<String>();
            for (DescriptionItem item : list) {
                if (item instanceof GroupDescriptionItem) {
                    String uid = ((GroupDescriptionItem) item).getGroupUID();
                    groupUIDs.add(uid);
                }
            }
            bundle.putStringArrayList("collection_names", groupUIDs);
            bundle.putInt("list item count", getItemCount());
            bundle.putString("message", getDeleteMessage());
            mDownloadHelper.setFileAction(mDeletePlaylistActionFactory.create(getActivity()));
            mDownloadHelper.getFileAction().execute(bundle, this);
        }
    }

    /**
     * Returns null for types without a specific message: only collections, playlists and picture
     * or gallery albums have one.
     */
    private String getDeleteMessage() {
        String typeOfItem = queryDto.getTypeOfItem();
        String message = null;
        if ("COLLECTIONS".equals(typeOfItem) || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(typeOfItem)) {
            message = getString(R.string.fW);
        } else if ("PLAYLISTS".equals(typeOfItem)) {
            message = getString(R.string.fT);
        } else if ("PICTURE_ALBUMS".equals(typeOfItem) || "PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem)
                || "GALLERY_ALBUMS".equals(typeOfItem) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem)) {
            message = getString(R.string.fV);
        }

        return message;
    }

    /**
     * Callers pass only path queries, so the cast holds. The repository title, if set, replaces
     * the repository name before display mapping. Grid mode shows the layout's own header view;
     * list mode adds a header row, which shifts list positions by one.
     */
    private void setupHeader(View view, LayoutInflater inflater) {
        if (((PathListQueryDto) queryDto).getPath() != null || nonHandsetRootFolder) {
            String repoName = queryDto.getRepoName();
            String headerFolderName = repoName;

            if (!TextUtils.isEmpty(repositoryTitle))
                headerFolderName = repositoryTitle;

            String displayedRepoName = mRepositoryHelperUtils.mapToDisplayName(headerFolderName);
            headerFolderItem = mFragmentUIHelper.createHeaderFolder(queryDto, displayedRepoName);

            if (headerEnabled) {
                if (adapterViewMode == 1) {
                    View headerView = view.findViewById(R.id.fG);
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                        LinearLayout headerLayout = (LinearLayout) headerView;
                        mFragmentUIHelper.bindHeader(queryDto, headerLayout, displayedRepoName);
                        headerLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openDescriptionItem(headerFolderItem);
                            }
                        });
                    }
                } else {
                    View header = mFragmentUIHelper.createHeaderView(inflater, headerFolderItem);
                    listView.addHeaderView(header);
                }
                // headerAdded is set only when a header was actually shown; with headerEnabled
                // false the folder item still exists for the back key.
                headerAdded = true;
            }
        } else {
            headerAdded = false;
            noPath = true;
        }
    }

    /**
     * Subclasses may return another layout; it must contain the list, grid and footer ids looked
     * up here.
     */
    protected int getLayoutId() {
        return R.layout.ct;
    }

    /**
     * Returns null without a container. Repository key and value are refreshed from the host's
     * extras before the view is built, because upload and the music flag read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null)
            return null;

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            repositoryKey = (IPDRepositoryKey) extras.getSerializable(getActivity().getString(R.string.hN));
            repositoryKeyValue = (String) extras.get(getActivity()
                    .getString(R.string.hO));
        }
        if (repositoryKey != null && repositoryKeyValue != null) {
            musicActionEnabled = false;
        }

        // Inflated without a parent, so layout parameters from the container are not applied.
        View view = inflater.inflate(getLayoutId(), null);

        // hasNewAlbumItem always returns false, so newAlbumItem is always cleared here.
        if (!(adapter != null && hasNewAlbumItem())) {
            newAlbumItem = null;
        }

        listView = (ListView) view.findViewById(R.id.iL);
        listView.setSelector(R.drawable.k);
        gridView = (GridView) view.findViewById(R.id.fP);

        // Grid mode adds a folder header only on the tablet UI. List mode adds it for every path
        // query and, when showHeaderView is set, a type header; hasHeader is false for path
        // queries because setupHeader already handled them.
        if (adapterViewMode == 1) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setSelector(R.color.G);
            gridView.setOnTouchListener(this);
            if (showTabletUI()) {
                if (queryDto instanceof PathListQueryDto) {
                    setupHeader(view, inflater);
                }
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setOnTouchListener(this);
            gridView.setVisibility(View.GONE);
            boolean hasHeader;
            if (queryDto instanceof PathListQueryDto) {
                setupHeader(view, inflater);
                hasHeader = false;
            } else {
                hasHeader = true;
            }

            if (showHeaderView) {
                if (view instanceof ViewGroup) {
                    mFragmentUIHelper.addHeaderView(queryDto, view, inflater, hasHeader);
                }
            }

            // Subclass hook, called only in list mode after the headers are added.
            onLayoutInflated(inflater);
        }
        // Without auto init and without an adapter, nothing is bound now; setupView(null) from
        // setGroupBy or setFilterBy builds it later.
        if (autoInitData) {
            setupView(view);
        } else if (adapter != null) {
            setupView(view);
        }

        statusTextView = (TextView) ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.bb, null);

        // Removed again in onDestroyView, pairing the listener with the view's lifetime.
        mOfflineAccessManager.addListener(this);

        return view;
    }

    /**
     * Empty by default; subclasses can add views once the list layout exists.
     */
    protected void onLayoutInflated(LayoutInflater inflater) {
    }

    /**
     * Sort and group choices are saved while queryDto is still set. The play-now task is
     * cancelled before the adapter is released.
     */
    @Override
    public void onDestroy() {
        // Closes any pending dialog without dismissing the activity's state flag;
        // loadingDialogPending is left as is.
        mDialogFactory.dismissPendingDialog(false);

        saveGroupBy();
        saveSortBy();

        // loads still running are cancelled when releaseAdapter releases the adapter's paging
        cancelPlayNowTask();

        super.onDestroy();
        // Runs after the base class is destroyed, so the adapter is released last.
        releaseAdapter();
    }

    @Override
    public void onDestroyView() {
        // Mirrors onCreateView: the listener, context-menu registrations and status view go with
        // the view.
        mOfflineAccessManager.removeListener(this);
        if (gridView != null) {
            unregisterForContextMenu(gridView);
        }
        if (listView != null) {
            unregisterForContextMenu(listView);
        }

        statusTextView = null;
        super.onDestroyView();
    }

    /**
     * Pickers of single items enter selection mode on every resume unless an action mode is
     * already open; the adapter refreshes its data each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPickerSelection(isPicker, queryDto.getTypeOfItem())) {
            if (actionMode == null) {
                startSelection();
            }
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * view may be null when rebuilding after a group or filter change. The adapter is created once
     * and only reattached to the new list or grid view on later calls.
     */
    @Override
    protected void setupView(View view) {
        if (queryDto != null) {
            AbsListView absListView = listView;
            if (adapterViewMode == 1) {
                absListView = gridView;
            }

            if (adapter == null) {
                // Creation also snapshots offline mode, sets the folder icon when a header exists,
                // registers the menu observer and creates the visitor that opens items.
                adapter = mDescriptionItemAdapterFactory.createAdapter(this, absListView, queryDto, true, adapterViewMode);
                offlineMode = mOfflineModeManager.isOfflineMode();
                View fragmentview = getView();
                if (fragmentview != null) {
                    ImageView image = (ImageView) fragmentview
                            .findViewById(R.id.gx);
                    if (image != null && headerFolderItem != null) {
                        image.setImageResource(R.drawable.cT);
                    }
                }
                // this version's adapter takes no path or header flags: list header views are
                // counted by the list itself (see onItemLongClick)
                adapter.registerDataSetObserver(dataSetObserver);
                filesVisitor = mDescriptionFilesVisitor.create(this, mode, fragmentItemType, adapter,
                        mInstrumentationManager);
                // A summary field on the query makes the visitor order opened timeline items by
                // that field.
                if (!TextUtils.isEmpty(queryDto.getSummaryField())) {
                    filesVisitor.setTimelineSortField(queryDto.getSummaryField());
                }
            } else {
                adapter.attachListView(this, absListView);
            }
            // Only the visible view gets click listeners, the adapter and context-menu
            // registration.
            if (adapterViewMode == 1) {
                gridView.setOnItemClickListener(this);
                gridView.setOnItemLongClickListener(this);
                gridView.setAdapter(adapter);
                registerForContextMenu(gridView);
            } else {
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
                listView.setAdapter(adapter);
                registerForContextMenu(listView);
                // Repository rows cannot be long-pressed in list mode, so they never enter
                // selection.
                if ("REPOSITORY".equals(queryDto.getTypeOfItem())) {
                    listView.setLongClickable(false);
                }
            }

            // The host hears the count only when one is known; onUpdateError reports -1 instead.
            if (getTotalCount() > 0) {
                notifyItemCount(getTotalCount());
            }
        }

        // In mode 2, documents, music categories and song lists also refuse long presses.
        if (mode == 2) {
            if ("DOCUMENT".equals(queryDto.getTypeOfItem())
                    || QueryLogicHelper.isMusicCategory(queryDto.getTypeOfItem())
                    || QueryLogicHelper.isSongType(queryDto.getTypeOfItem())) {
                listView.setLongClickable(false);
            }
        }
        // The upload view starts in multi-select mode with its footer buttons bound (those of the
        // fragment's own view when the adapter is built on a refresh, without a view).
        if (showUploadView) {
            bindUploadButtons(view != null ? view : getView());
            setLoadingState(true);
        }
    }

    /**
     * The message text is not shown here; a pending dialog is closed and, for non-shared lists,
     * the footer is hidden, the menu redrawn and the host told the count is -1.
     */
    public final void onUpdateError(String errorMessage) {
        if (loadingDialogPending) {
            mDialogFactory.dismissPendingDialog(true);
            loadingDialogPending = false;
        }
        if (statusTextView != null) {
            // check query type
            if (!isSharedQuery((QueryDto) queryDto)) {
                errorShown = true;
                View footerView = getView().findViewById(R.id.oT);
                if (null != footerView) {
                    footerView.setVisibility(View.GONE);
                }
                if (actionMode == null) {
                    postRefresh();
                }
                notifyItemCount(-1);
            }
        }
    }

    /**
     * Redraws the rows and, in upload mode, rebinds the footer buttons, which disables them until
     * the next tap.
     */
    public final void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (showUploadView) {
            bindUploadButtons(getView());
        }
    }

    /**
     * Nothing is kept per query that would need resetting.
     */
    @Override
    public final void reset() { }

    @Override
    public final String getQueryKey() {
        return getTypeOfItem();
    }

    /**
     * Pages are keyed by collection name, so lists of the same type but different collections page
     * separately.
     */
    @Override
    public final String getPagingKey() {
        return queryDto.getCollectionName();
    }

    /**
     * A page arrived; true when it refreshed the rows shown, which counts as a finished update.
     */
    @Override
    public final void setLoading(boolean loading) {
        onFinishUpdate(loading);
    }

    /**
     * More pages are there while fewer rows are loaded than the server reported.
     */
    @Override
    public final boolean hasMore() {
        return adapter != null && adapter.getLoadedCount() < adapter.getTotalPaged();
    }

    /**
     * Closes a pending dialog, then on a determinate update or after a tab change restores the
     * list position and any pending scroll; the menu is redrawn when no action mode is open.
     */
    private void onFinishUpdate(boolean determinate) {
        if (loadingDialogPending) {
            mDialogFactory.dismissPendingDialog(true);
            loadingDialogPending = false;
        }

        if (determinate || isTabSelected) {
            // restore the saved list position for this path
            int pos = -1;
            if (listView != null) {
                if (queryDto instanceof PathListQueryDto) {
                    PathListQueryDto pathListQueryDto = (PathListQueryDto) queryDto;
                    // The key is "dvf_" plus the hash of repository name and path, e.g. repo "r"
                    // with path "/a" hashes "r/a". It is removed after reading, so a saved
                    // position is restored once.
                    String key = "dvf_"
                            + (pathListQueryDto.getRepoName() + pathListQueryDto
                                    .getPath()).hashCode();
                    pos = mPep.getIntOrDefault(key, -1);
                    mPep.remove(key);
                }
            }
            if (listView != null && pos != -1) {
                listView.setSelection(pos);
            }

            if (this.lastItemSelected != -1) {
                handler.postDelayed(new ScrollToRunnable(this.lastItemSelected, isTabSelected), 100L);
                this.lastItemSelected = -1;
            }

            isTabSelected = false;

            // In selection mode the title and checked rows are refreshed, because reloaded pages
            // may change what the selection covers.
            if (isLoadingEnabled() && actionMode != null) {
                updateActionModeTitle(actionMode);
                refreshSelection();
            }
        }

        if (actionMode == null) {
            postRefresh();
        }
    }

    /**
     * Menu invalidation is posted to the UI thread because callers may run elsewhere;
     * non-FragmentActivity hosts get no refresh.
     */
    private void postRefresh() {
        Activity context = getActivity();
        if (context instanceof FragmentActivity) {
            if (refreshRunnable == null) {
                final FragmentActivity fragmentActivity = (FragmentActivity) context;
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fragmentActivity.supportInvalidateOptionsMenu();
                    }
                };
            }

            context.runOnUiThread(refreshRunnable);
        }
    }

    /**
     * Ignores taps while a picked item is being fetched. The tapped position is turned into an
     * adapter index by skipping header or new-album rows, and the item is then selected, opened or
     * deferred for a permission request.
     */
    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        FragmentActivity activity = getActivity();

        int realIndex = pos;
        lastClickedPosition = pos;
        if (activity != null && adapter != null && !isClickBlocked()) { // protects against fast taps
            // An action mode outside the selection state treats a tap like a long press, which
            // checks the tapped item.
            if (actionMode != null && !adapter.isLoadingEnabled()) {
                onItemLongClick(av, v, pos, id);
                return;
            }

            // If pos = 0 and action mode is enabled, there is nothing to do
            if ((hasNewAlbumItem() || newAlbumItem != null) && (pos == 0) && adapter.isLoadingEnabled()) {
                return;
            }

            // In list mode with a header, position 0 opens the header folder and later positions
            // shift down one: a tap at 3 reads item 2. Grid headers are separate views, so no
            // shift applies.
            if (headerFolderItem != null && adapterViewMode == 0) {
                if (headerEnabled) {
                    if (pos == 0) {
                        openDescriptionItem(headerFolderItem);
                        return;
                    }
                    realIndex = pos - 1;
                }
            } else if (newAlbumItem != null) {
                if (pos == 0) {
                    createNewAlbum(activity);
                    return;
                } else if (!hasNewAlbumItem()) {
                    realIndex = pos - 1;
                }
            }
            // Rows whose item is not loaded yet ignore the tap.
            DescriptionItem item = adapter.getItemAt(realIndex);
            if (item == null) {
                return;
            }
            // The sharing picker refuses items the menu helper does not allow and explains with an
            // alert instead of selecting them.
            if (isPickerForSharing && !mFragmentMenuHelper.isItemAllowed(item)) {
                DialogFactory.buildAlertDialogFromResources(
                        getActivity(),
                        R.string.vB,
                        R.string.vA,
                        R.string.oc, null).show();
                return;
            }
            // In the selection state a tap toggles the item and updates the upload buttons, rows
            // and title; otherwise a permitted item is opened.
            boolean handled = isSelectionClick(v, item);
            if (handled) {
                toggleItemSelection(v, item);
                // the upload buttons count the selection that this tap has changed
                if (showUploadView) {
                    updateUploadButtons(av);
                }
                av.invalidate();
                refreshSelection();

                updateActionModeTitle(actionMode);
            } else if (canOpen(item)) {
                String typeOfItem = queryDto.getTypeOfItem();
                if ("MOVIE".equals(typeOfItem)) {
                    mInstrumentationManager.sendAction("OnPlayingVideos");
                } else if ("DOCUMENT".equals(typeOfItem)) {
                    mInstrumentationManager.sendAction("OnOpeningDocuments");
                }
                // Songs, gallery items and pictures need storage permission. Without it the index
                // is kept in lastClickedIndex, and onRequestPermissionsResult opens the item once
                // permission arrives.
                String mimeType = item.getFileType();
                boolean mimeTypeMedia = false;
                if (mimeType != null) {
                    mimeTypeMedia = (mimeType.contains("SONG") || mimeType.contains("GALLERY") || mimeType.contains("PICTURE"));
                }

                if (mimeTypeMedia && !mPermissionManager.hasAllPermissions(getActivity(), PermissionConstant.STORAGE_PERMISSIONS)) {
                    lastClickedIndex = realIndex;
                    mPermissionManager.checkStoragePermissions(getActivity());
                } else {
                    openItem(realIndex, item);
                }
            }
        }
    }

    /**
     * Gallery types clear the menu and inflate it again for the current item; every type then has
     * the menu adjusted for the current selection.
     */
    @Override
    protected final void onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        String adapterItemType = getAdapterType();
        if ("GALLERY".equals(adapterItemType) || "GALLERY_FAVORITES".equals(adapterItemType)
                || "GALLERY_SELECTED".equals(adapterItemType) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(adapterItemType)
                || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(adapterItemType)) {
            menu.clear();
            inflateActionMenu(menu, getActivity().getMenuInflater());
        }
        mFragmentMenuHelper.updateMenuForSelection(mLog, menu, getAdapterType(), getSelectedItems(),
                getActivity().getMenuInflater(), files, this.mode);
    }

    /**
     * In the four song list types a tap plays the list from that index, except in the get-content
     * picker, which opens the song as a file.
     */
    private void openItem(int realIndex, DescriptionItem item) {
        if (item == null) {
            return;
        }

        if ("SONG".equals(queryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_GENRE".equals(queryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())) {
            if (isPickerForGetContent) {
                openDescriptionItem(item);
            } else {
                playCollectionAt(realIndex);
            }
        } else {
            openDescriptionItem(item);
        }
    }

    /**
     * Returns at once for null items or when opening is disabled. Pickers handle only groups,
     * returning the album as the result; other items do nothing there.
     */
    @Override
    protected final void openDescriptionItem(DescriptionItem item) {
        if (item == null || disableOpen) {
            return;
        }

        if (isPicker) {
            if (item instanceof GroupDescriptionItem) {
                mFragmentAlbumHelper.returnAlbumResult((GroupDescriptionItem) item,
                        getActivity());
            }
        } else {
            // The list position is saved before leaving, so onFinishUpdate can restore it on
            // return.
            saveListPosition();
            item.setAdapterType(getAdapterType());
            // Items without an author take the artist of the query.
            if (TextUtils.isEmpty(item.getAuthor())) {
                item.setAuthor(queryDto.getArtistName());
            }
            filesVisitor.setTotalCount(getItemCount());
            files.setMode(mode);
            if (!TextUtils.isEmpty(shareUid)) {
                if (getArguments() != null) {
                    filesVisitor.setShareItem((ShareDescriptionItem) getArguments().getSerializable("share_item_dto"));
                }
            }
            // The get-content picker opens plain files directly; a failure to open is swallowed,
            // so the tap just has no effect.
            if (isPickerForGetContent && !(item instanceof FolderDescriptionItem)
                    && !(item instanceof GroupDescriptionItem) && !(item instanceof RepositoryDescriptionItem)) {
                try {
                    files.openItem(item);
                } catch (ModelException e) {
                    // Nothing to do
                }
            } else {
                if (item instanceof FolderDescriptionItem) {
                    FolderDescriptionItem dItem = (FolderDescriptionItem) item;
                    dItem.setRepoDisplayedName(repositoryTitle);
                    // A folder in a shared resource list carries the share's server data on, its
                    // location extended by its name: location "s" and folder "f" give "s/f".
                    if (queryDto instanceof ShareResourcesQueryDto) {
                        ShareResourcesQueryDto q = (ShareResourcesQueryDto) queryDto;
                        dItem.setShareLocation(q.getShareLocation() + "/" + dItem.getFileName());
                        dItem.setDvServer(q.getDvServer());
                        dItem.setServer(q.getServer());
                    }
                }
                files.openWithVisitor(item, filesVisitor);
            }
            // The action mode ends after opening.
            finishActionMode();
        }
    }

    /**
     * Plays the current song list from an index; playCurrentList passes -1. The task gets a copy
     * made by copyListQuery, not queryDto itself, and any earlier task is cancelled first.
     */
    private void playCollectionAt(int currentItemPos) {
        filesVisitor.setTotalCount(getItemCount());
        clearSelection();
        cancelPlayNowTask();
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.createForQuery(this, QueryLogicHelper.copyListQuery(queryDto),
                false, false);
        addToPlayNowTask.playFrom(currentItemPos);
    }

    /**
     * Plays all songs sorted ascending on three keys, e.g. "artist,title,name" with "asc,asc,asc".
     */
    private void playSongsSortedBy(String sortedField) {
        ListQueryDto dto = QueryLogicHelper.copyListQuery(queryDto);
        dto.setTypeOfItem("SONG");
        SortInfoDto sortInfoDto = new SortInfoDto();
        sortInfoDto.setField(sortedField);
        sortInfoDto.setSortType("asc,asc,asc");
        dto.setSorting(sortInfoDto);
        cancelPlayNowTask();
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.createForSongs(this, dto,
                false);
        addToPlayNowTask.start();
    }

    /**
     * Only song groups play; other rows are ignored. The query's artist name, when set, replaces
     * the group's author before the task starts.
     */
    private void playSongGroupAt(int realIndex, boolean openPlayerUi) {
        DescriptionItem item = adapter.getItemAt(realIndex);
        if (!(item instanceof SongGroupsDescriptionItem)) {
            return;
        }
        cancelPlayNowTask();
        SongGroupsDescriptionItem songsGroup = (SongGroupsDescriptionItem) item;
        if (!TextUtils.isEmpty(queryDto.getArtistName())) {
            songsGroup.setAuthor(queryDto.getArtistName());
        }
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.createForGroup(this, songsGroup, false);
        addToPlayNowTask.start();
    }

    /**
     * Clears the shared task state even when this fragment holds no task, then cancels and drops
     * its own task.
     */
    private void cancelPlayNowTask() {
        mAddCollectionToPlayNowState.setTask(null);
        if (addToPlayNowTask != null) {
            addToPlayNowTask.cancel();
            addToPlayNowTask = null;
        }
    }

    /**
     * Returns false, so no action mode starts, while a picked item is fetched or in the
     * get-content picker.
     */
    @Override
    public boolean createActionMenu(ActionMode mode, Menu menu, MenuInflater inflater) {
        boolean value = false;
        if (isClickBlocked()) {
            return false;
        } else if (isPickerForGetContent) {
            return false;
        }

        // With a new-album row and no header, position 0 gets no menu and other positions are
        // moved down one: 3 becomes 2.
        if (headerFolderItem == null && newAlbumItem != null) {
            if (selectedPosition == 0) {
                return false;
            }
            if (adapter != null) {
                if (!hasNewAlbumItem()) {
                    selectedPosition--;
                }
            }
        }

        // For "DOCUMENT" and "ALL_FILES", an action mode opened with no position (-1) works on the
        // first item; not in their pickers, whose mode has no menu and whose end would uncheck
        // that item (clearPendingItem) before its selection is handed back.
        if ("DOCUMENT".equals(getAdapterType()) && selectedPosition == -1 && !isPicker) {
            selectedPosition = 0;
        }

        if ("ALL_FILES".equals(getAdapterType()) && selectedPosition == -1 && !isPicker) {
            selectedPosition = 0;
        }

        // The menu is inflated only outside the selection state; multi-select types then enter it
        // and show the selection count in the title.
        boolean containsItems = !isLoadingEnabled();
        if (containsItems) {
            value = inflateActionMenu(menu, inflater);
            actionModeActive = true;

            if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                setLoadingState(true);
                updateActionModeTitle(mode);
            }
        }

        return value;
    }

    /**
     * Returns true when an item is selected or the type allows several items. For recent, "ALL"
     * and document lists the helper may veto the menu; other types use a resource chosen per type,
     * and -1 means none.
     */
    private boolean inflateActionMenu(Menu menu, MenuInflater inflater) {
        DescriptionItem item;

        if (selectedPosition < 0) {
            item = null;
        } else {
            item = adapter.getItemAt(selectedPosition);
        }

        boolean value = item != null || isMultiSelectEnabled(queryDto.getTypeOfItem());

        String adapterItemType = queryDto.getTypeOfItem();
        if ("RECENT".equals(adapterItemType) || "ALL".equals(adapterItemType) || "DOCUMENT".equals(adapterItemType)) {
            if (!mFragmentMenuHelper.inflateMenuForItem(mLog, adapterItemType, getActivity()
                    .getApplicationContext(), files, menu, inflater, item, mode)) {
                value = false;
            }
        } else {
            int resId = FragmentMenuHelper.getMenuResId(queryDto.getTypeOfItem(), item, getSelectedItems(), mode, isPicker);
            if (resId != -1) {
                inflater.inflate(resId, menu);
            }
        }
        return value;
    }

    /**
     * Acts at most once per opened action mode. The selected item falls back to the sole checked
     * item when the index holds none. Unhandled ids go to the base handler, and the action mode is
     * closed afterwards unless a branch keeps it.
     */
    @Override
    public final boolean onMenuItemClicked(MenuItem menuItem, int currentSelectionIndex) {
        boolean handled = false;
        boolean closeActionMode = true;

        if (actionModeActive) {
            actionModeActive = false;

            if (adapter != null) {
                DescriptionItem selectedItem = adapter.getItemAt(currentSelectionIndex);
                if (selectedItem == null) {
                    List<DescriptionItem> items = getSelectedItems();
                    if (items.size() == 1) {
                        selectedItem = items.get(0);
                    }
                }
                int itemId = menuItem.getItemId();
                // Sharable categories share the checked items and refresh when any were passed;
                // shared resource lists share through the share query. Types without multi-select
                // pass null.
                if (itemId == R.id.dH) {
                    List<DescriptionItem> items = null;
                    if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                        items = getSelectedItems();
                    }
                    if (QueryLogicHelper.isSharableCategory(true, queryDto.getTypeOfItem())) {
                        mShareOptionsHelper.shareItems(getActivity(), items);
                        if (items != null && !items.isEmpty()) {
                            refreshData();
                        }
                    } else if (queryDto instanceof ShareResourcesQueryDto) {
                        mShareOptionsHelper.shareResources(getActivity(), this, (ShareResourcesQueryDto) queryDto, items);
                    }
                } else if (itemId == R.id.dF) {
                    List<DescriptionItem> items = null;
                    if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                        items = getSelectedItems();
                    }
                    // With resource flag R.bool.F the click is re-armed and returns at once,
                    // leaving the action mode open; otherwise R.id.kZ in the submenu is hidden
                    // before sharing.
                    if (getResources().getBoolean(R.bool.F)) {
                        actionModeActive = true;
                        return true;
                    } else {
                        if (menuItem.hasSubMenu()) {
                            MenuItem add = menuItem.getSubMenu()
                                    .findItem(R.id.kZ);
                            if (add != null) {
                                add.setVisible(false);
                            }
                        }
                    }
                    if (!items.isEmpty()) {
                        mShareOptionsHelper.shareItems(getActivity(), items);
                        handled = true;
                    }
                } else if (itemId == R.id.kZ) {
                    List<DescriptionItem> items = null;
                    if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                        items = getSelectedItems();
                    }
                    if (items != null && !items.isEmpty()) {
                        mShareOptionsHelper.shareItems(getActivity(), items);
                        handled = true;
                    }
                } else if (itemId == R.id.gg) {
                    List<DescriptionItem> items = null;
                    if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                        items = getSelectedItems();
                    }
                    mShareUploadHelper.startShare(getActivity(), items);
                } else {
                    // Folders accept only the two delete ids, and only for multi-select types; any
                    // other id on a folder falls to the base handler.
                    if (selectedItem instanceof FolderDescriptionItem) {
                        if (itemId == R.id.dC || itemId == R.id.dr) {
                            if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                                actOnSelection(itemId);
                                handled = true;
                            }
                        }
                    } else if (itemId == R.id.dx) {
                        if (canOpen(selectedItem)) {
                            openItem(currentSelectionIndex, selectedItem);
                        }
                        handled = true;
                    } else if (itemId == R.id.dy) {
                        List<DescriptionItem> items = null;
                        if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                            items = getSelectedItems();
                        }
                        if (items != null && items.size() > 1) {
                            cancelPlayNowTask();
                            Activity activity = getActivity();
                            if (activity != null) {
                                if ("ALBUMS".equals(queryDto.getTypeOfItem())
                                        || "ARTISTS".equals(queryDto.getTypeOfItem())
                                        || "GENRES".equals(queryDto.getTypeOfItem())) {
                                    ListQueryDto dto = QueryLogicHelper.buildSongGroupsQuery(items, queryDto);
                                    SortInfoDto sortInfoDto = new SortInfoDto();
                                    sortInfoDto.setSortType("asc,asc,asc");
                                    if ("ALBUMS".equals(queryDto.getTypeOfItem())) {
                                        sortInfoDto.setField("album,title,name");
                                        dto.setTypeOfItem("SONG_WITH_SPECIFIC_ALBUM");
                                    } else if ("ARTISTS".equals(queryDto.getTypeOfItem())) {
                                        sortInfoDto.setField("artist,title,name");
                                        dto.setTypeOfItem("SONG_WITH_SPECIFIC_ARTIST");
                                    } else if ("GENRES".equals(queryDto.getTypeOfItem())) {
                                        sortInfoDto.setField("genre,title,name");
                                        dto.setTypeOfItem("SONG_WITH_SPECIFIC_GENRE");
                                    }
                                    dto.setSorting(sortInfoDto);
                                    addToPlayNowTask = mAddCollectionToPlayNowTaskFactory
                                            .createForQuery(this, dto, false, false);
                                    addToPlayNowTask.start();
                                    handled = true;
                                } else {
                                    PlayNowHandler playNowHandler = mPlayNowHandlerProvider
                                            .get();
                                    PlayNowDescriptionItem playNowItem = playNowHandler
                                            .addSongs(items, 0);
                                    Intent songIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_SONG_BY_HASHCODE")
                                            .setClass(activity, MusicService.class);
                                    songIntent.putExtra("playNowHashCode",
                                            Integer.toString(playNowItem.hashCode()));
                                    activity.startService(songIntent);
                                    handled = true;
                                }
                            } else {
                                handled = true;
                            }
                        } else if (selectedItem instanceof SongGroupsDescriptionItem) {
                            playSongGroupAt(currentSelectionIndex, false);
                            handled = true;
                        } else {
                            if (canOpen(selectedItem)) {
                                openItem(currentSelectionIndex, selectedItem);
                            }
                            handled = true;
                        }
                    } else if (itemId == R.id.dA) {
                        playSongGroupAt(currentSelectionIndex, false);
                        handled = true;
                    } else if (itemId == R.id.dz) {
                        playCurrentList();
                        handled = true;
                    } else if (itemId == R.id.kG) {
                        deleteSelectedGroups();
                        handled = true;
                    } else if (itemId == R.id.dq) {
                        final String title = menuItem.getTitle().toString();
                        getSelectedItems();
                        final String typeOfItem = queryDto.getTypeOfItem();
                        final FragmentActivity activity = getActivity();
                        if (QueryLogicHelper.isPictureType(typeOfItem)
                                || ("ALL".equals(typeOfItem) && (selectedItem instanceof PictureDescriptionItem))) {
                            PickerGridActivity.startGalleryAlbums(activity, title);
                        } else if (QueryLogicHelper.isVideoType(typeOfItem)
                                || ("ALL".equals(typeOfItem) && (selectedItem instanceof MovieDescriptionItem))) {
                            PickerGridActivity.startGalleryAlbums(activity, title);
                        } else if (QueryLogicHelper.isGalleryType(typeOfItem)) {
                            PickerGridActivity.startGalleryAlbums(activity, title);
                        } else {
                            PickerSongsActivity.startPlaylistPicker(activity, title);
                        }
                        handled = true;
                        closeActionMode = false;
                    } else if (itemId == R.id.og
                            || ((itemId == R.id.dC || itemId == R.id.dr)
                                    && isMultiSelectEnabled(queryDto.getTypeOfItem()))) {
                        actOnSelection(itemId);
                        handled = true;
                    } else if (itemId == R.id.kH) {
                        List<DescriptionItem> items = (ArrayList<DescriptionItem>) getSelectedItems();
                        if (items != null && !items.isEmpty()) {
                            mDownloadHelper.download(items, false, false);
                        }
                        handled = true;
                    } else if (itemId == R.id.ds) {
                        if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                            downloadSelected();
                            handled = true;
                        }
                    } else if (itemId == R.id.dG) {
                        if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                            downloadSelected();
                            handled = true;
                        }
                    } else if (itemId == R.id.dt) {
                        if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                            toggleFavorites(true);
                            handled = true;
                        }
                    } else if (itemId == R.id.dI) {
                        if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                            toggleFavorites(false);
                            handled = true;
                        }
                    } else if (itemId == R.id.dw) {
                        if (adapter != null) {
                            ArrayList<DescriptionItem> list = (ArrayList<DescriptionItem>) getSelectedItems();
                            if (!list.isEmpty()) {
                                mOfflineAccessManager.downloadItems(list);
                            } else {
                                clearCheckedItems();
                            }
                        }
                        handled = true;
                    } else if (itemId == R.id.dv) {
                        if (adapter != null) {
                            List<DescriptionItem> list = (ArrayList<DescriptionItem>) getSelectedItems();
                            // Offline copies are removed on a background thread; the checks are
                            // cleared afterwards on the UI thread if the adapter still exists.
                            new AsyncTask<List<DescriptionItem>, Void, Void>() {
                                @Override
                                protected Void doInBackground(List<DescriptionItem>... lists) {
                                    for (DescriptionItem item : lists[0]) mOfflineAccessManager.removeOfflineItem(item);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void unused) {
                                    if (adapter != null) {
                                        clearCheckedItems();
                                    }
                                }
                            }.execute(list);
                        }
                        handled = true;
                    }
                }

                if (!handled) {
                    handled = handleMenuItem(menuItem, selectedItem, getTotalCount());
                }
            }
        }

        if (closeActionMode) {
            finishActionMode();
        }
        return handled;
    }

    /**
     * Requests a vault sync when enabled, stamps the favorite change time and marks the data
     * refreshed; always true.
     */
    @Override
    protected final boolean onUpdateCompleted() {
        boolean result = true;
        if (mApiConfigManager.isVaultSyncEnabled()) {
            mVaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.DATA_CHANGED);
        }
        mPep.putLong("data_change_type_favorite_timestamp", System.currentTimeMillis());
        refreshData();
        return result;
    }

    /**
     * False when detached. A file delete tells the music service which songs to drop, requests a
     * sync, stamps the delete time and broadcasts a refresh locally; a playlist delete stamps the
     * album time.
     */
    @Override
    protected final boolean handleDeleteResult(FileAction fileAction) {
        boolean result = false;
        Activity myActivity = getActivity();
        if (myActivity != null) {

            if (fileAction instanceof DeleteFileAction) {
                ArrayList<Integer> list = ((DeleteFileAction) fileAction).getSongItemsHashcodes();

                if (list != null && !list.isEmpty()) {
                    Intent songIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.REMOVE_SONG_ITEMS")
                            .setClass(myActivity, MusicService.class);
                    songIntent.putIntegerArrayListExtra("song_items_hashcodes", list);
                    myActivity.startService(songIntent);
                }
                if (mApiConfigManager.isVaultSyncEnabled()) {
                    mVaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.DATA_CHANGED);
                }

                mPep.putLong("data_change_type_delete_timestamp", System.currentTimeMillis());
                Intent intent = new Intent("com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FILE_DELETE_REFRESH");
                LocalBroadcastManager.getInstance(myActivity).sendBroadcast(intent);
            } else if (fileAction instanceof DeletePlaylistAction) {
                mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
                // When the screen shows one album's or collection's contents and that group was
                // deleted, the host activity is closed, after any pending dialog.
                if (queryDto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_ALBUM")
                        || queryDto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_ALBUM")
                        || queryDto.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_COLLECTION")) {
                    if (loadingDialogPending) {
                        mDialogFactory.dismissPendingDialog(true);
                        loadingDialogPending = false;
                    }
                    myActivity.finish();
                }
            }

            refreshData();
            result = true;
        }
        return result;
    }

    /**
     * Reloads the adapter and scrolls back to the last selected or tapped position, recording the
     * refresh time first.
     */
    protected final boolean onListActionCompleted() {
        if (adapter != null) {
            int pos = getLastSelectedPosition();
            lastRefreshTime = System.currentTimeMillis();
            reloadAdapter();
            if (pos != -1) {
                scrollToPosition(pos, false);
            }
        }
        return true;
    }

    /**
     * Requests 2 and 3 refresh on results 10 or 11; requests 4 and 8 are handled on RESULT_OK;
     * anything else, including other results for 4 and 8, only ends the action mode.
     */
    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 || requestCode == 2) {
            switch (resultCode) {
                case 10:
                case 11:
                    refreshData();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            mFragmentAlbumHelper.handleActivityResult(requestCode, resultCode, data, isPicker, queryDto.getTypeOfItem(), this);
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            mNewAlbumHelperFactory.create(getActivity())
                    .showReposActions(data.getStringArrayExtra("repos_path"), groupItem, getItemCount(), this, true);
        } else {
            finishActionMode();
        }
    }

    /**
     * Only hosts implementing FragmentDataSetObserver hear the count; -1 means it is unknown.
     */
    protected final void notifyItemCount(int count) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentDataSetObserver) {
            FragmentDataSetObserver observer = (FragmentDataSetObserver) activity;
            queryDto.getTypeOfItem();
            observer.onDataChanged(count);
        }
    }

    /**
     * In mode 2, leaving the selection state disables the upload and rename buttons and empties
     * the upload selection, so a later tap starts from nothing.
     */
    @Override
    protected final void setLoadingState(boolean enable) {
        if (mode == 2) {
            if (!enable) {
                if (uploadButton != null) {
                    uploadButton.setEnabled(false);
                }
                if (renameButton != null) {
                    renameButton.setEnabled(false);
                }
                mUploadStatusUiUpdater.getSelectedItemsContainer().clear();
            }
        }
        super.setLoadingState(enable);
    }

    /**
     * Pickers of single items hand their selection back, through the share helper for the sharing
     * picker. Elsewhere the click flag is cleared and the selection state is left. Always true.
     */
    @Override
    public final boolean resetActionState() {
        if (isPickerSelection(isPicker || isPickerForSharing, queryDto.getTypeOfItem())) {
            if (isPickerForSharing) {
                mFragmentAlbumHelper.shareSelectedItems(this, mShareOptionsHelper);
            } else {
                mFragmentAlbumHelper.shareSelectedItems(this, null);
            }
        } else {
            actionModeActive = false;

            if (isLoadingEnabled()) {
                setLoadingState(false);
            }
        }

        return true;
    }

    /**
     * Stamps the album change time every time; the data is refreshed only when the action asks for
     * it, music categories end the action mode, and rows are redrawn when items were updated and
     * the fragment is attached.
     */
    @Override
    protected final boolean handleUpdateResult(FileAction fileAction) {
        mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
        boolean result = false;
        if (fileAction instanceof UpdatePlaylistsAlbumsAction && ((UpdatePlaylistsAlbumsAction) fileAction).needsRefresh()) {
            result = true;
            refreshData();
        }

        if (QueryLogicHelper.isMusicCategory(queryDto.getTypeOfItem())) {
            finishActionMode();
        }

        if (isAdded()) {
            Bundle info = fileAction.getArguments();
            if (info != null && info.getInt("updated_item_count", 0) != 0) {
                refreshView();
            }
        }

        return result;
    }

    /**
     * Pickers get no long press. Any open action mode stays open, older checks are cleared, and
     * the item at the position is checked. List positions include header rows: with one header,
     * position 4 checks item 3. Repository rows are never checked.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        boolean result = false;
        if (isPicker || isPickerForGetContent) {
            return false;
        }
        if (adapter != null) {
            openActionMode();
            clearCheckedItems();
            DescriptionItem item;
            if (listView.getVisibility() == View.VISIBLE) {
                item = adapter.peekItemAt(position
                        - listView.getHeaderViewsCount());
            } else {
                item = adapter.peekItemAt(position);
            }
            if (item != null && !(item instanceof RepositoryDescriptionItem)) {
                adapter.setItemChecked(item, true);

                selectedPosition = listView.getVisibility() == View.VISIBLE
                        ? position - listView.getHeaderViewsCount() : position;
                adapter.notifyDataSetChanged();
                // the action mode is already open: the super's restart would end it and uncheck this item;
                // its menu is prepared again for the selection
                invalidateActionMode();
                // True only when an item was checked; otherwise the press falls through to the
                // view's default handling.
                result = true;
            }
        }
        return result;
    }

    /**
     * Pickers of single items select without an action mode, so none is started for them.
     */
    private void openActionMode() {
        if (!isPickerSelection(isPicker || isPickerForSharing, queryDto.getTypeOfItem())) {
            startActionMode();
        }
    }

    /**
     * Records the album change time and reloads the adapter's pages.
     */
    @Override
    protected final boolean onPlaylistUpdated() {
        mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
        if (adapter != null) {
            reloadAdapter();
            lastRefreshTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Releases the adapter's resources and detaches it from the list view only; setupView sets the
     * grid's adapter again on rebuild.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView.setEmptyView(null);
        }
    }

    /**
     * The type argument is ignored; every caller gets the same query.
     */
    @Override
    public final QueryDto createQuery(String type) {
        return queryDto;
    }

    /**
     * Same value does nothing. The choice is written to the arguments so a recreated fragment
     * keeps it, the summary field follows the grouping, and the adapter is rebuilt because grouped
     * rows differ.
     */
    public final void setGroupBy(int groupBy) {
        if (groupBy != this.groupBy) {
            this.groupBy = groupBy;
            getArguments().putInt("group_by", groupBy);
            mQueryLogicHelper.applySummaryField(queryDto.getTypeOfItem(), queryDto, this.groupBy);
            releaseAdapter();
            setupView((View) null);
            saveGroupBy();
        }
    }

    /**
     * Sorting reuses the adapter: paging restarts, checks are cleared and the data reloads. The
     * choice is kept in the arguments and the preferences.
     */
    public final void setSortBy(int sortBy) {
        if (sortBy != this.sortBy) {
            this.sortBy = sortBy;
            getArguments().putInt("sort_by", sortBy);
            applyDateHelperMode();
            mQueryLogicHelper.applySortPreset(this.sortBy, queryDto);
            if (adapter != null) {
                adapter.resetPaging();
                clearCheckedItems();
                adapter.reload();
            }
            saveSortBy();
        }
    }

    /**
     * The item type is recomputed from the original adapter type, and the date range follows the
     * same precedence as onCreate. When no range applies the earlier one stays on the query. The
     * adapter is then rebuilt for the new type.
     */
    public final void setFilterBy(int filterBy) {
        if (filterBy != this.filterBy) {
            this.filterBy = filterBy;
            getArguments().putInt("filter_by", filterBy);
            String typeOfItem = QueryLogicHelper.resolveGalleryType(adapterType, this.filterBy);
            if (typeOfItem.equals("PICTURE") && !TextUtils.isEmpty(pictureDateRange))
                queryDto.setDateRange(pictureDateRange);
            else if (typeOfItem.equals("MOVIE") && !TextUtils.isEmpty(movieDateRange))
                queryDto.setDateRange(movieDateRange);
            else if (!TextUtils.isEmpty(dateRange))
                queryDto.setDateRange(dateRange);
            queryDto.setTypeOfItem(typeOfItem);
            releaseAdapter();
            setupView((View) null);
            // Stored only when filtering is allowed and the value is not -1, under the same key
            // onCreate reads.
            if (isFilterEnabled() && mPep != null && this.filterBy != -1) {
                String key = String.format("%s_%s_%d", KEY_DATAVIEWFRAGMENT_FILTER_BY, adapterType, mode);
                mPep.putInt(key, this.filterBy);
            }
        }
    }

    /**
     * Filters apply to every screen except the two pickers.
     */
    private boolean isFilterEnabled() {
        return !isPicker && !isPickerForSharing;
    }

    /**
     * Song lists play from the start; artist, album and genre lists play every song sorted by that
     * field first. Other types do nothing.
     */
    private void playCurrentList() {
        if (QueryLogicHelper.isSongType(queryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())) {
            playCollectionAt(-1);
        } else if ("ARTISTS".equals(queryDto.getTypeOfItem())) {
            playSongsSortedBy("artist,title,name");
        } else if ("ALBUMS".equals(queryDto.getTypeOfItem())) {
            playSongsSortedBy("album,title,name");
        } else if ("GENRES".equals(queryDto.getTypeOfItem())) {
            playSongsSortedBy("genre,title,name");
        }
    }

    /**
     * Only RESULT_OK acts. Checked items are added to the group built from the result; with
     * nothing checked, the returned repository paths are added instead. The action mode ends
     * either way.
     */
    @Override
    public final void onIntentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<DescriptionItem> selectedItems = null;
            if (isMultiSelectEnabled(queryDto.getTypeOfItem())) {
                selectedItems = (ArrayList<DescriptionItem>) getSelectedItems();
            }
            if (selectedItems != null && !selectedItems.isEmpty()) {
                GroupDescriptionItem container = QueryLogicHelper.createGroupFromIntent(data);
                if (container != null) {
                    mFragmentAlbumHelper.dispatchQuery(queryDto, mode,
                            selectedItems, container, this);
                }
            } else {
                GroupDescriptionItem container = QueryLogicHelper.createGroupFromIntent(data);
                String[] album = data.getStringArrayExtra("repos_path");
                if (album != null && album.length != 0) {
                    mFragmentAlbumHelper.dispatchPathQuery(queryDto, album, container, this);
                }
            }
        }
        finishActionMode();
    }

    @Override
    public final boolean handleBackKey() {
        // When the base class does not consume the key, an "ALL" list at its root moves up to the
        // header folder; otherwise false lets the host handle it. When it did consume it,
        // single-item pickers close the activity.
        boolean value = true;
        if (!super.handleBackKey()) {
            // in "all files" mode at the root, move up to the header folder
            if (queryDto != null && "ALL".equals(queryDto.getTypeOfItem())
                    && getFolderDepth() == 0 && headerFolderItem != null) {
                openDescriptionItem(headerFolderItem);
            } else {
                value = false;
            }
        } else if (isPickerSelection(isPicker, queryDto.getTypeOfItem())
                && getActivity() != null) {
            getActivity().finish();
        }
        return value;
    }

    /**
     * Returns false, so touches still reach scrolling and item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchedPosition = -1;
        }
        return false;
    }

    /**
     * This screen sets no refresh policy, and without one a refresh is always needed.
     */
    public final boolean needsRefresh() {
        return true;
    }

    /**
     * Mode is read from the arguments because onCreate has not run yet; registration happens only
     * in mode 2, which onDetach uses to decide whether to unregister.
     */
    @Override
    public void onAttach(Activity activity) {
        if (getArguments() != null && getArguments().getInt("MODE", mode) == 2 && activity != null) {
            activity.registerReceiver(sdCardReceiver, new IntentFilter("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED"));
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        if (mode == 2) {
            unregisterReceiverSafely(sdCardReceiver);
        }
        super.onDetach();
    }

    /**
     * Counts checked items when the view's adapter is ours, directly or wrapped with header rows,
     * else 1 for a selected view item, and adds the upload container's items. For example, 0
     * checked and 2 in the container enable the buttons.
     */
    protected final void updateUploadButtons(AdapterView<?> av) {
        if (uploadButton != null) {
            int list = 0;
            if (av.getAdapter() instanceof DescriptionItemAdapter) {
                list = getSelectedItems().size();
            } else if (av.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) av.getAdapter()).getWrappedAdapter() instanceof DescriptionItemAdapter) {
                list = getSelectedItems().size();
            } else if (av.getSelectedItem() != null) {
                list = 1;
            }
            int size = mUploadStatusUiUpdater.getSelectedItemsContainer().getSelectedItems().size();
            int listSize = list + size;
            boolean enabled = listSize > 0;
            uploadButton.setEnabled(enabled);
            if (renameButton != null) {
                renameButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Shows the footer and binds its buttons to this fragment's onClick. Upload and rename start
     * disabled and rename stays hidden, so only taps can enable them.
     */
    private void bindUploadButtons(View view) {
        if (view != null) {
            View footerView = view.findViewById(R.id.oT);
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            uploadButton = (Button) view.findViewById(R.id.aj);
            renameButton = (Button) view.findViewById(R.id.ao);
            cancelButton = (Button) view.findViewById(R.id.ce);
            uploadStatusText = (TextView) view.findViewById(R.id.oU);
            if (uploadButton != null) {
                uploadButton.setEnabled(false);
                uploadButton.setOnClickListener(this);
            }
            if (renameButton != null) {
                renameButton.setEnabled(false);
                renameButton.setOnClickListener(this);
                renameButton.setVisibility(View.GONE);
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this);
            }
            if (uploadStatusText != null) {
                uploadStatusText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only with enough battery. Otherwise a warning shows the threshold as a percent,
     * rounding level × 100, so a level of 0.15 reads "15".
     */
    @Override
    public void onClick(View v) {
        if (mBatteryState.isBatteryOk()) {
            // Upload: with a repository key the container's items are shared to that album;
            // without one they upload to uploadPath. The activity then returns RESULT_OK and
            // closes.
            if (v.getId() == R.id.aj) {
                clearPendingItem();
                appFeedback.recordSuccess("manual_upload_media");
                if (repositoryKey != null) {
                    List<DescriptionItem> arrayList = mUploadStatusUiUpdater.getSelectedItemsContainer().getSelectedItems();
                    mShareUploadHelper.startAlbumShare(getActivity(), repositoryKey, repositoryKeyValue, arrayList);
                    resetAfterUpload();
                } else {
                    startManualUpload(uploadPath);
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (v.getId() == R.id.ao) {
                clearPendingItem();
                List<DescriptionItem> items = mUploadStatusUiUpdater.getSelectedItemsContainer().getSelectedItems();

                if (items.isEmpty()) {
                    return;
                }

                boolean singleSelection = items.size() == 1;
                String defaultName;
                // Several items default to the longest shared folder path. "/sdcard/a/b.jpg" and
                // "/sdcard/a/c.jpg" split into "", "sdcard", "a" and the file name; the first
                // three segments match, giving "/sdcard/a/", before the storage prefix is removed.
                if (!singleSelection) {
                    // When there are multiple items selected, the default name will be longest common folder path
                    String commonPath = "";
                    int size = items.size();
                    String[][] paths = new String[size][];
                    for (int i = 0; i < size; i++) {
                        paths[i] = items.get(i).getLocalFilePath().split("/");
                    }
                    for (int i = 0; i < paths[0].length; i++) {
                        String fragment = paths[0][i];
                        boolean rings = true;
                        for (int j = 1; j < size && rings; j++) {
                            if (paths[j].length < i) {
                                rings = false;
                                break;
                            }
                            rings &= paths[j][i].equals(fragment);
                        }
                        if (rings) {
                            commonPath += fragment + "/";
                        } else {
                            break;
                        }
                    }
                    defaultName = stripExternalStoragePath(commonPath);
                } else { // With single item, the default name is its own path
                    defaultName = stripExternalStoragePath(items.get(0).getLocalFilePath());
                }

                // Confirming hides the keyboard and uploads with the typed name; the keyboard is
                // shown when the field gains focus after the dialog appears.
                final EditText nameEditText = new EditText(getActivity());
                nameEditText.setText(defaultName);
                final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cs)
                        .setView(nameEditText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                                startManualUpload(nameEditText.getEditableText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean focus) {
                                if (focus) {
                                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                }
                            }
                        });
                        nameEditText.requestFocus();
                    }
                });
                dlg.show();
            } else if (v.getId() == R.id.ce) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            Activity activity = getActivity();
            String threshold = Integer.toString(Math.round(mApiConfigManager.getBatteryLevel() * 100.0F));
            String message = String.format(activity.getString(R.string.kq), threshold);
            CustomAlertDialog dialog = DialogFactory.createDialog(new DialogDetails(activity,
                    DialogDetails.MessageType.WARNING, activity.getString(R.string.kr), message,
                    activity.getString(R.string.oc), null, null, null));
            dialog.setOwnerActivity(activity);
            dialog.show();
        }
    }

    /**
     * Removes only a leading storage root and keeps the separator after it: if the root is
     * "/storage/emulated/0", "/storage/emulated/0/DCIM/x.jpg" becomes "/DCIM/x.jpg".
     */
    private static String stripExternalStoragePath(String path)
    {
        final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        if (path.startsWith(externalStoragePath)) {
            path = path.substring(externalStoragePath.length());
        }
        return path;
    }

    /**
     * A trailing separator is trimmed unless the path is just "/". One item takes the whole path
     * as its name. For several items, "/Trips/" becomes "Trips/" and each keeps its own file name,
     * e.g. "Trips/b.jpg"; "/" gives bare file names. An empty or null path leaves names unchanged.
     */
    protected final void startManualUpload(@Nullable String path) {
        List<DescriptionItem> items = mUploadStatusUiUpdater.getSelectedItemsContainer().getSelectedItems();
        if (!TextUtils.isEmpty(path) && path.endsWith(File.separator) && !path.equals(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        if (items.size() == 1) {
            DescriptionItem descriptionItem = items.get(0);
            descriptionItem.setManualUpload(true);
            if (!TextUtils.isEmpty(path)) {
                if (path.endsWith(File.separator) && !path.equals(File.separator)) {
                    // do nothing
                } else {
                    descriptionItem.setFileName(path);
                }
            }
        } else {
            String itemPath = null;
            if (!TextUtils.isEmpty(path)) {
                itemPath = path;
            }
            if (itemPath != null) {
                if (!path.equals(File.separator)) {
                    if (path.startsWith(File.separator)) {
                        itemPath = itemPath.substring(1);
                    }
                } else {
                    itemPath = "";
                }
                if (!itemPath.isEmpty() && !itemPath.endsWith(File.separator)) {
                    itemPath += File.separator;
                }
            }
            for (DescriptionItem descriptionItem : items) {
                descriptionItem.setManualUpload(true);
                if (itemPath != null) {
                    String fileName = Path.retrieveFileNameFromPath(descriptionItem.getLocalFilePath());
                    descriptionItem.setFileName(itemPath.concat(fileName));
                }
            }
        }
        // The upload action receives all container items in one bundle and reports back to this
        // fragment; the selection is reset at once rather than after it finishes.
        Bundle bundle = new Bundle();
        DescriptionContainer container = new DescriptionContainer();
        container.setResultList(items);
        bundle.putSerializable("description_container", container);
        mDownloadHelper.setFileAction(mUploadFileActionFactory.create(getActivity()));
        mDownloadHelper.getFileAction().execute(bundle, this);
        resetAfterUpload();
    }

    /**
     * Clears checks and the container and disables both buttons, so a new upload needs a new
     * selection.
     */
    private void resetAfterUpload() {
        clearCheckedItems();
        mUploadStatusUiUpdater.getSelectedItemsContainer().clear();
        if (uploadButton != null) {
            uploadButton.setEnabled(false);
        }
        if (renameButton != null) {
            renameButton.setEnabled(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes any dialog the files helper shows, then on the UI thread redraws the menu if no
     * action mode is open and the fragment is resumed.
     */
    public final void onStartUpdate(String title) {
        files.dismissDialog();

        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (actionMode == null && isResumed()) {
                        activity.invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    public final void onCancelUpdate(DescriptionItem item) {
    }

    /**
     * A non-determinate update re-runs onResume on the UI thread, which refreshes the adapter, but
     * only without an action mode and while resumed.
     */
    public final void onUpdateComplete(boolean determinate) {
        files.dismissDialog();
        if (!determinate) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (actionMode == null) {
                            if (isResumed()) {
                                onResume();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * false for every action.
     */
    public boolean onFileActionStart(FileAction fileAction, String operation) {
        return false;
    }

    public void onFileActionProgress(FileAction fileAction, long totalBytes, long totalProgress) {
    }

    /**
     * Does nothing while offline. The group type comes from the query and the selection, and the
     * last flag is true only for picture and gallery albums.
     */
    private void createNewAlbum(Activity activity) {
        if (!mOfflineModeManager.isOfflineMode()) {
            String typeOfItem = mQueryLogicHelper.resolveGroupType(queryDto, getSelectedItems());
            mNewAlbumHelperFactory.create(activity)
                    .startNewAlbumActivity(null, mFragmentAlbumHelper.getTitleResId(queryDto), typeOfItem, isPicker,
                            "PICTURE_ALBUMS".equals(typeOfItem) || "GALLERY_ALBUMS".equals(typeOfItem));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getActivity();
        mPermissionManager.onPermissionsResult(requestCode, grantResults);

        // Request code 1 with storage now granted opens the item whose tap was deferred in
        // onItemClick.
        if (requestCode == 1 && mPermissionManager.hasStoragePermissions()) {
            DescriptionItem selectedItem = adapter.getItemAt(lastClickedIndex);
            openItem(lastClickedIndex, selectedItem);
        }
    }

    // ContentPicker: while a picked item is fetched further taps wait; the fetched file's local
    // path is handed back to the activity that asked for content.

    @Override
    public final void setMultiSelectEnabled(boolean enabled) {
        // Inverted: disabling multi-select blocks taps until setTitle2 runs.
        clickBlocked = !enabled;
    }

    /**
     * Taps stay blocked from the moment an item is picked until its file arrives.
     */
    @Override
    public final void onItemSelected(DescriptionItem item) {
        clickBlocked = true;
    }

    /**
     * Unblocks taps; with a path the host returns a file Uri for it and closes, while a null path
     * leaves it open.
     */
    @Override
    public final void setTitle2(String localPath) {
        clickBlocked = false;
        FragmentActivity activity = getActivity();
        if (activity != null && localPath != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(localPath))));
            activity.finish();
        }
    }

    /**
     * Actions report here after showing their own warning; only a pending loading dialog is left
     * to close, and nothing needs confirming.
     */
    @Override
    protected final boolean confirmAction() {
        if (loadingDialogPending) {
            mDialogFactory.dismissPendingDialog(true);
            loadingDialogPending = false;
        }
        return false;
    }

    /** Kept under the same key that onFinishUpdate restores the position from. */
    private void saveListPosition() {
        if (listView != null && queryDto instanceof PathListQueryDto) {
            PathListQueryDto pathListQueryDto = (PathListQueryDto) queryDto;
            mPep.putInt("dvf_" + (pathListQueryDto.getRepoName() + pathListQueryDto.getPath()).hashCode(),
                    listView.getFirstVisiblePosition());
        }
    }

    private boolean isClickBlocked() {
        return clickBlocked;
    }

    private String getAdapterType() {
        return getTypeOfItem();
    }

    private boolean canOpen(DescriptionItem item) {
        return item != null && checkOpenPermission(item);
    }

    /** While items are being selected a tap toggles the item instead of opening it. */
    private boolean isSelectionClick(View view, DescriptionItem item) {
        return adapter != null && adapter.isLoadingEnabled();
    }

    private void refreshSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title is updated last so it counts the selection as it is once the selection state is
     * entered.
     */
    private void startSelection() {
        startActionMode();
        setLoadingState(true);
        updateActionModeTitle(actionMode);
    }

    /**
     * Only marks the data refreshed; reloading is left to the base class.
     */
    private void refreshData() {
        markRefreshed();
    }

    /**
     * A selected position wins over the last tapped one; both are -1 before any interaction.
     */
    private int getLastSelectedPosition() {
        return selectedPosition != -1 ? selectedPosition : lastClickedPosition;
    }

    /** Folders below the root of a path query; 0 at the root or without a path. */
    private int getFolderDepth() {
        String path = queryDto instanceof PathListQueryDto ? ((PathListQueryDto) queryDto).getPath() : null;
        // Leading and trailing slashes are stripped before counting: "/a/b/" becomes "a/b", depth
        // 2, and "/" becomes "", depth 0.
        String trimmed = path == null ? "" : path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? 0 : trimmed.split("/+").length;
    }

    /** This version's adapter draws no new-album row; only newAlbumItem of this screen can hold one. */
    private boolean hasNewAlbumItem() {
        return false;
    }

    /**
     * Pickers of single items select without an action mode; album and playlist pickers (the group
     * types) pick by opening a group.
     */
    private static boolean isPickerSelection(boolean picker, String typeOfItem) {
        return picker && QueryLogicHelper.getMediaTypeForGroup(typeOfItem) == null;
    }

    /** Repository lists and the share roots hold entries that are opened, not selected. */
    private static boolean isMultiSelectEnabled(String typeOfItem) {
        return !"REPOSITORY".equals(typeOfItem) && !QueryLogicHelper.isShareRootType(typeOfItem);
    }

    /** Timelines keep their date order and repository lists their own; neither is sorted or filtered. */
    private static boolean hidesSortAndFilter(String typeOfItem) {
        return QueryLogicHelper.isMonthTimelineType(typeOfItem) || QueryLogicHelper.isTimelineWithSpecificType(typeOfItem)
                || "REPOSITORY".equals(typeOfItem) || "RECENT".equals(typeOfItem);
    }

    /** Song lists and recent items offer select, sort and play only when they hold rows. */
    private static boolean hidesActionsWhenEmpty(String typeOfItem) {
        return QueryLogicHelper.isSongListType(typeOfItem) || QueryLogicHelper.isSongType(typeOfItem)
                || "RECENT".equals(typeOfItem);
    }

    /**
     * Any shared resource query, or a type shared by or with the user or at a share root, counts
     * as shared.
     */
    private static boolean isSharedQuery(QueryDto query) {
        String typeOfItem = query.getTypeOfItem();
        return query instanceof ShareResourcesQueryDto || QueryLogicHelper.isShareByMeType(typeOfItem)
                || QueryLogicHelper.isShareWithMeType(typeOfItem) || QueryLogicHelper.isShareRootType(typeOfItem);
    }

    /** Hands the index picked in a selection dialog to a click listener. */
    private static void setSelectionListener(final SelectionDialog dialog, final DialogInterface.OnClickListener listener) {
        dialog.setOnItemSelectionListener(new SelectionDialog.OnItemSelectionListener() {
            @Override
            public void onItemSelected(int index) {
                listener.onClick(dialog, index);
            }

            // Cancelling leaves the current group, sort or filter value untouched.
            @Override
            public void onSelectionCancelled() {
            }
        });
    }
}
