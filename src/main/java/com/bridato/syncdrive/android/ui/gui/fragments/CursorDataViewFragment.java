package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter$OnLoadingListener;
import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter$OnShareClickListener;
import com.bridato.syncdrive.android.ui.adapters.RecycleCursorDescriptionAdapter;
import com.bridato.syncdrive.android.ui.adapters.ShareDescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceCoverViewHolder;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveSharedPlaylistInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.homescreen.SpacesItemDecoration;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.ui.widgets.ItemsListView;
import com.minonia.android.ui.widgets.SquareItemsGridView;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CursorDataViewFragment<T extends AbstractCursorDescriptionItem>
        extends AbstractDataFragment<T> implements SwipeRefreshLayout.OnRefreshListener,
                View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Constants,
                CursorDescriptionItemAdapter$OnLoadingListener, CursorDescriptionItemAdapter$OnShareClickListener<T>,
                RecycleCursorDescriptionAdapter.OnItemClickListener, ItemsListView.OnListViewActionListener,
                SquareItemsGridView.OnGridViewActionListener, ShareVisitor.OnResourceClickListener {

    /**
     * Values written under "item_type" by openShareItem: the first four go with single items
     * (picture, movie, document, song), the last three with GroupDescriptionItem subtypes (picture
     * albums, video collections, song playlists).
     */
    private static final String RESOURCE_PICTURE = "PICTURE";
    private static final String RESOURCE_MOVIE = "MOVIE";
    private static final String RESOURCE_DOCUMENT = "DOCUMENT";
    private static final String RESOURCE_SONG = "SONG";
    private static final String RESOURCE_PICTURE_ALBUM = "PICTURE_ALBUMS";
    private static final String RESOURCE_VIDEO_COLLECTION = "COLLECTIONS";
    private static final String RESOURCE_SONG_PLAYLIST = "PLAYLISTS";

    /**
     * Projection for the phone lookup in hasPhoneContact; only the row count is read, so one
     * column is enough.
     */
    private static final String[] displayNameProjection = new String[]{
            ContactsContract.PhoneLookup.DISPLAY_NAME
    };

    /**
     * Non-null only in view mode 2. In modes 0 and 1, onCreateView removes it from the root view
     * and sets it to null, so methods test it for null before use.
     */
    protected RecyclerView recyclerView;
    /**
     * Created in setupView only when the list type is one of the share types; openResourceAt and
     * openDescriptionItem hand items to it.
     */
    protected DescriptionFilesVisitor filesVisitor;
    /**
     * Holds the details action that openShareItem last started for a single shared item.
     */
    protected FileAction fileAction;
    private View rootView;

    @Inject
    protected DescriptionFilesVisitorFactory mDescriptionFilesVisitorFactory;
    @Inject
    RetrieveDetailsActionFactory mRetrieveDetailsActionFactory;
    @Inject
    RetrieveSharedPlaylistInfoActionFactory mRetrieveSharedPlaylistInfoActionFactory;
    @Inject
    ShareDescriptionItemAdapterFactory mShareDescriptionItemAdapterFactory;
    @Inject
    CsDtoBuilder mCsDtoBuilder;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    SyncListener mSynclistener;
    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;
    @Inject
    NabManager mNabManager;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    @Inject
    DialogFactory mDialogFactory;

    @Inject
    DownloadHelper mDownloadHelper;
    @Inject
    ShareStringsHelper mShareStringsHelper;
    @Inject
    ShareOptionsHelper mShareOptionsHelper;
    @Inject
    ShareStateManager mShareStateManager;
    @Inject
    ShareManager mShareManager;
    @Inject
    FilesFactory mFilesFactory;
    @Inject
    InstrumentationManager mInstrumentationManager;
    /**
     * Created in onCreate from mFilesFactory with this fragment; openDescriptionItem and
     * openResourceAt open items through it.
     */
    private Files files;
    /**
     * Set by onScrollDirection, true while scrolling down. onScroll passes it to loadMoreIfAtEnd
     * as the "up" argument, so a load from onScroll starts only while this is false.
     */
    private boolean isScrolling;
    /**
     * Null until setupView runs; after that it is the same object as the base class's adapter
     * field.
     */
    CursorDescriptionItemAdapter<T> cursorAdapter;
    /**
     * -1 means onCreateOptionsMenu inflates no menu; other values come from the
     * "options_menu_res_id" argument, which putShareArguments fills in for the screens it opens.
     */
    private int optionsMenuResId = -1;
    /**
     * Snapshot of mOfflineModeManager taken once, when setupView creates the adapter.
     */
    private boolean offlineMode;
    /**
     * When true, the next onLoadingComplete dismisses the dialog factory's pending dialog and
     * clears the flag.
     */
    private boolean dismissDialogPending;
    /**
     * -1 means no scroll is waiting. SortClickListener sets 0; onLoadingComplete then posts a
     * ScrollToRunnable to that position and sets it back to -1.
     */
    private int pendingScrollPosition = -1;
    boolean itemRemoved;

    /**
     * Selection state shared by the cover view holders that PublicLinksAdapter creates.
     */
    final MultiSelector multiSelector = new MultiSelector();

    /**
     * Stays true when there are no arguments; with arguments, onCreate overwrites it with
     * "auto_init_data_on_create", default false. Example: arguments without that key leave it
     * false, so onCreateView skips setupView.
     */
    private boolean autoInitData = true;
    /**
     * The share whose resources this list shows, read from "share_item_dto" in onCreate for
     * share-by-me and share-with-me resource types; download and open paths pass it as the parent
     * share.
     */
    private ShareDescriptionItem shareItem;

    /**
     * isLoadingMore keeps a second load-more from starting while one is shown; lastLoadMoreTime
     * spaces loads at least 1000 ms apart. Both are read and written in loadMoreIfAtEnd.
     */
    boolean isLoadingMore = false;
    long lastLoadMoreTime = 0;

    /**
     * Group maps go from group name to resource id, so two groups with the same name keep only the
     * last id. "Direct" holds groups already present locally, "GetAndDownload" those that are not.
     * Filled by recordGroupResource, read by downloadSharedGroups and downloadSharedContacts, and
     * emptied by ViewNabResultHandler.clearLists.
     */
    Map<String, String> groupsDirectDownload = null;
    Map<String, String> groupsGetAndDownload = null;
    /**
     * Contact lists hold resource ids, split the same way as the group maps: ids found in the
     * local contacts data table go to "Direct", the rest to "GetAndDownload". A repeated id is
     * added again.
     */
    List<String> contactsDirectDownload = null;
    List<String> contactsGetAndDownload = null;

    /**
     * Registered only in view mode 2, from onResume to onPause. It never claims the gesture
     * (returns false), so the RecyclerView keeps scrolling normally, and it only watches for taps.
     */
    private RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            int position = recyclerView.getChildAdapterPosition(childView);

            // onItemClick2 runs only while a detector exists, the detector reports the event as
            // handled, and the touch landed on a child with a valid adapter position.
            if (gestureDetector != null && gestureDetector.onTouchEvent(motionEvent) && childView != null
                    && position != RecyclerView.NO_POSITION) {
                onItemClick2(recyclerView, childView, position);
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Listener whose only override confirms single taps; the detector built from it in onResume is
     * what itemTouchListener consults.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    return true;
                }
            };

    /**
     * Created in onResume and set to null in onPause, which is why itemTouchListener checks it for
     * null.
     */
    GestureDetector gestureDetector;

    @Override
    public void onClick(View v) {

    }

    /**
     * Pull-to-refresh starts paging again from the first page. The swipe gesture is enabled only
     * in view mode 2, and reset() also lands here.
     */
    @Override
    public void onRefresh() {
        if (cursorAdapter != null) {
            cursorAdapter.resetPaging();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, queryDto stays unset and setupView later builds nothing; only files
        // is still created.
        if (getArguments() != null) {
            String adapterType = getArguments().getString("adapter_type");
            optionsMenuResId = getArguments().getInt("options_menu_res_id", -1);

            // Resource lists inside one share need the share uid in the query, so they use
            // ShareResourcesQueryDto. Every other type uses a plain ListQueryDto.
            if (QueryLogicHelper.isShareByMeResourceType(adapterType)
                    || QueryLogicHelper.isShareWithMeResourceType(adapterType)) {
                String shareUid = getArguments().getString("share_uid");
                shareItem = (ShareDescriptionItem) getArguments()
                        .getSerializable("share_item_dto");
                queryDto = new ShareResourcesQueryDto();
                ((ShareResourcesQueryDto) queryDto)
                        .setShareUid(shareUid);
            } else {
                queryDto = new ListQueryDto();
            }
            queryDto.setTypeOfItem(adapterType);
            queryDto.setMode(1);
            // Bundle.getByte returns 0 when the key is missing, so a missing mode selects the list
            // layout.
            viewMode = getArguments().getByte("adapter_view_mode");

            // Page size: the two contact and group share-with-me types get 10, any other type for
            // which isShareListType holds gets 10, and all remaining types get 40.
            if (!"CONTACTS_SHARE_WITH_ME".equals(adapterType) && !"GROUPS_SHARE_WITH_ME".equals(adapterType)) {
                queryDto.setPageSize(QueryLogicHelper.isShareListType(adapterType) ? 10 : 40);
            } else {
                queryDto.setPageSize(10);
            }

            // The filter uid is set only when the key exists, so an absent key leaves the query's
            // own default.
            if (getArguments().containsKey("filter_uid")) {
                queryDto.setFilterUid(getArguments().getString("filter_uid"));
            }

            autoInitData = getArguments().getBoolean("auto_init_data_on_create", false);
        }
        files = mFilesFactory.createFiles(this);
    }

    public static void noOp() {
        // no-op
    }

    Dialog dialog;

    /**
     * Creates the progress dialog once and reuses it; it does not show it.
     * GetSharedToken.onPreExecute shows it and ViewNabResultHandler or GetSharedToken dismisses
     * it. Cancelling only dismisses it, and touches outside are ignored.
     */
    final void showLoadingDialog() {
        if (dialog == null) {
            dialog = mDialogFactory.createProgressDialog(getActivity(), false, null,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The "loading more" bar at the bottom; loadMoreIfAtEnd shows it and onLoadingComplete,
     * hideLoadingMore and scroll-direction changes hide it.
     */
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // With no container nothing is inflated and null is returned, so every view field stays
        // unset.
        if (container != null) {
            rootView = inflater.inflate(R.layout.dr, null);
            listView = (ListView) rootView.findViewById(R.id.iL);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.la);
            gridView = (GridView) rootView.findViewById(R.id.fP);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.lr);
            // Swipe-to-refresh starts disabled and is turned on again only in view mode 2.
            swipeRefreshLayout.setEnabled(false);
            // Grid mode: the grid is shown and the RecyclerView is taken out of the layout and set
            // to null, and the fragment receives the grid's scroll, touch, click and fling
            // callbacks.
            if (viewMode == 1) {
                ((SquareItemsGridView) gridView).setOnGridViewActionListener(this);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // recyclerView is set to null only if it could be removed from a ViewGroup root,
                // keeping "recyclerView == null" tied to "not in the layout".
                if (rootView instanceof ViewGroup) {
                    ((ViewGroup) rootView).removeView(recyclerView);
                    recyclerView = null;
                }
                gridView.setSelector(R.color.G);
                gridView.setOnScrollListener(this);
                gridView.setOnTouchListener(this);
                gridView.setOnItemClickListener(this);

            } else if (viewMode == 0) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (rootView instanceof ViewGroup) {
                    ((ViewGroup) rootView).removeView(recyclerView);
                    recyclerView = null;
                }

                listView.setSelector(R.drawable.k);
                ((ItemsListView) listView).setOnListViewActionListener(this);
                listView.setOnTouchListener(this);
                listView.setOnScrollListener(this);
                listView.setOnItemClickListener(this);
            } else if (viewMode == 2) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setEnabled(true);
                int columnsNumber = getArguments().getInt("adapter_view_columns", 2);
                if (showTabletUI()) {
                    columnsNumber = 3;
                }
                final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(columnsNumber,
                        StaggeredGridLayoutManager.VERTICAL);
                // GAP_HANDLING_NONE keeps the layout manager from moving items around to fill gaps
                // between columns.
                mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new SpacesItemDecoration(20));

            }
            progressBar = (ProgressBar) rootView.findViewById(R.id.mu);
            // When autoInitData is false, this view is built without an adapter and setupView has
            // to be called again later to fill it.
            if (autoInitData) {
                setupView(rootView);
            } else if (cursorAdapter != null) {
                setupView(rootView);
            }

            LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The empty-state text view is inflated without a parent; the base class decides where
            // it is shown.
            emptyView = (TextView) inflate.inflate(R.layout.bb, null);
            swipeRefreshLayout.setOnRefreshListener(this);
            v = rootView;
        }

        return v;
    }

    @Override
    protected final void setupView(View view) {
        // Runs at most once per fragment: cursorAdapter is the guard and is assigned near the end.
        // Without a queryDto (no arguments in onCreate) nothing happens.
        if (queryDto != null && cursorAdapter == null) {
            AbsListView absListView = null;
            // The factory gets the AbsListView matching the type: the ListView for list and
            // share-list types, the GridView for grid types, otherwise null. Mode 2 always passes
            // null because the rows live in the RecyclerView.
            if (QueryLogicHelper.isShareListType(queryDto.getTypeOfItem())
                    || QueryLogicHelper.isListType(queryDto.getTypeOfItem())) {
                absListView = listView;
            } else if (QueryLogicHelper.isGridType(queryDto.getTypeOfItem())) {
                absListView = gridView;
            }
            if (viewMode == 2) {
                absListView = null;
            }
            CursorDescriptionItemAdapter adapter = mShareDescriptionItemAdapterFactory
                    .createAdapter(this, absListView, queryDto, true, viewMode);
            // Only share types get a files visitor; setPlaySongOnly(true) is set on it, and
            // openResourceAt and openDescriptionItem use it.
            if ("SHRE_WITH_ME"
                    .equals(queryDto.getTypeOfItem()) || "SHARE".equals(queryDto.getTypeOfItem())
                    || "SHARE_BY_ME".equals(queryDto.getTypeOfItem())
                    || QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem())
                    || QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
                filesVisitor = mDescriptionFilesVisitorFactory
                        .create(this, 1, -1, adapter,
                                mInstrumentationManager);
                filesVisitor.setPlaySongOnly(true);
            }

            // The adapter goes onto the one view the layout shows. Long-click selection is offered
            // only when isLongClickEnabled allows it, and the view is registered for context
            // menus.
            if (viewMode == 1) {
                gridView.setOnItemClickListener(this);
                if (isLongClickEnabled()) {
                    gridView.setOnItemLongClickListener(this);
                }
                gridView.setAdapter(adapter);
                registerForContextMenu(gridView);
            } else if (viewMode == 0) {
                listView.setOnItemClickListener(this);
                if (isLongClickEnabled()) {
                    listView.setOnItemLongClickListener(this);
                }
                listView.setAdapter(adapter);
                registerForContextMenu(listView);
            } else if (viewMode == 2) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter1;
                    // The "SHARE" type in mode 2 shows covers through PublicLinksAdapter inside a
                    // states wrapper; every other type wraps the cursor adapter in
                    // RecycleCursorDescriptionAdapter, which sends clicks back to onItemClick2.
                    if ("SHARE".equals(queryDto.getTypeOfItem())) {
                        PublicLinksAdapter publicLinksAdapter = new PublicLinksAdapter(this,
                                adapter);
                        adapter1 = new CursorDataViewFragment$StatesAdapterWrapper(this, publicLinksAdapter, 0, R.layout.ba, 0);
                    } else {
                        adapter1 = new RecycleCursorDescriptionAdapter(recyclerView, adapter, this);

                    }
                    recyclerView.setAdapter(adapter1);
                    registerForContextMenu(recyclerView);
                }
            }
            // Load completion, taps on resource summaries and share-button taps from the adapter
            // all come back to this fragment (onLoadingComplete, onResourceClick, onShareClick).
            adapter.setLoadingListener(this);
            adapter.shareVisitor.setOnResourceClickListener(this);
            adapter.setShareClickListener(this);
            // Assigned last, which marks setup as done for the guard above; the base class works on the same adapter.
            this.adapter = cursorAdapter = adapter;
            offlineMode = mOfflineModeManager.isOfflineMode();
        }
    }

    /**
     * Long-click selection is off only for a share-by-me resource list whose share is not private.
     * Example: no share item gives true; a share-with-me resource list gives true; share-by-me
     * with visibility "private" gives true; share-by-me with visibility "public" gives false.
     */
    private boolean isLongClickEnabled() {
        if (shareItem != null) {
            boolean isPrivate = "private".equals(shareItem.getVisibility());
            return !(QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()))
                    || isPrivate;
        }
        return true;
    }

    public final void reloadData() {
    }

    public final String getScreenTitle() {
        return null;
    }

    public final String getScreenSubtitle() {
        return null;
    }

    /**
     * The text argument is ignored; the query built in onCreate is always returned.
     */
    @Override
    public final QueryDto createQuery(String query) {
        return queryDto;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action bar colour is set each time the menu is created, even when no menu resource
        // is inflated.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.b)));
        }

        // The menu comes from the "options_menu_res_id" argument; -1 leaves the menu empty, and
        // nothing is inflated once the fragment is detached.
        if (optionsMenuResId != -1) {
            if (getActivity() == null) {
                return;
            }
            inflater.inflate(optionsMenuResId, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        String adapterType;
        // Before setupView has a query, the type is read straight from the arguments.
        if (queryDto != null) {
            adapterType = queryDto.getTypeOfItem();
        } else {
            adapterType = getArguments().getString("adapter_type");
        }
        if (adapterType != null) {
            // Inside a share's resource list one item is hidden and R.id.lZ is shown;
            // onOptionsItemSelected answers lZ by starting action mode.
            if (QueryLogicHelper.isShareByMeResourceType(adapterType)
                    || QueryLogicHelper.isShareWithMeResourceType(adapterType)) {
                mFragmentMenuHelper.hideItem(menu, R.id.lQ);
                mFragmentMenuHelper.showItem(menu, R.id.lZ);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        if (getActivity() == null) {
            return result;
        }
        int itemId = item.getItemId();
      // The sort dialog opens with a checked index that depends on the list type: "SHRE_WITH_ME"
      // keeps 2, "SHARE_BY_ME" gets 1, anything else 0. String.valueOf turns a null type into
      // "null", which falls to the default case instead of throwing.
      if (itemId == R.id.fm) {
            int sortIndex = 2;
            switch (String.valueOf(this.queryDto.getTypeOfItem())) {
                case "SHRE_WITH_ME":
                    break;
                case "SHARE_BY_ME":
                    sortIndex = 1;
                    break;
                case "SHARE":
                default:
                    sortIndex = 0;
            }

            // Any exception while building or showing the dialog is swallowed, and the item still
            // counts as handled.
            try {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.gH)
                        .setSingleChoiceItems(R.array.x, sortIndex,
                                new SortClickListener(sortIndex)).show();
            } catch (Exception ex) {
            }
            result = true;
        } else if (itemId == R.id.lZ || itemId == R.id.lY
                || itemId == R.id.lW) {
            startActionMode();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onLoadingComplete() {
        // isLoadingMore is cleared only when the bar exists, so the flag and the bar's visibility
        // change together.
        if (progressBar != null) {
            isLoadingMore = false;
            progressBar.setVisibility(View.GONE);
        }

        // Closes a dialog that was left open until loading ended, and clears the flag so later
        // loads leave dialogs alone.
        if (dismissDialogPending) {
            mDialogFactory.dismissPendingDialog(true);
            dismissDialogPending = false;
        }
        // The scroll waits 100 ms so the new rows are laid out before ScrollToRunnable moves to
        // them; persist is passed as true.
        if (pendingScrollPosition != -1) {
            handler.postDelayed(new ScrollToRunnable(pendingScrollPosition, true), 100);
            pendingScrollPosition = -1;

        }

        // In mode 2 the RecyclerView adapter sits on top of cursorAdapter, so it is told to rebind
        // once a load finishes.
        if (viewMode == 2) {
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Stops the pull-to-refresh spinner that onRefresh started.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected final void scrollToPosition(int position, boolean persist) {
        // The RecyclerView is scrolled here; the base class scrolls the list or grid.
        if (viewMode == 2) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
        super.scrollToPosition(position, persist);
    }

    @Override
    public final boolean createActionMenu(ActionMode mode, Menu menu, MenuInflater inflater) {
        boolean result = false;
        T item = null;
        // Builds a menu only when no action mode is active yet, and only when there is a selected
        // row (selectedPosition set by onItemLongClick) or the type allows select-all. Otherwise
        // false is returned and no menu is built.
        if (!isActionModeActive()) {
            if (selectedPosition >= 0) {
                item = cursorAdapter.getItemAt(selectedPosition);
            } else {
                item = null;
            }

            if (item != null || mQueryLogicHelper
                    .isSelectAllType(queryDto.getTypeOfItem())) {
                // FragmentMenuHelper returns -1 when the type has no action-mode menu; the mode
                // still opens, without items.
                int actionModeResource = FragmentMenuHelper.getMenuResId(queryDto.getTypeOfItem(), null,
                        null, this.mode, false);
                if (actionModeResource != -1) {
                    inflater.inflate(actionModeResource, menu);
                }

                // For select-all types the loading state is switched on and the title is updated
                // right away, before any row is picked.
                if (mQueryLogicHelper
                        .isSelectAllType(queryDto.getTypeOfItem())) {
                    setLoadingState(true);
                    updateActionModeTitle(mode);
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    protected final void onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        // Shows or hides action items according to the rows checked at this moment.
        mFragmentMenuHelper.updateMenuForSelection(mLog, menu, queryDto.getTypeOfItem(), getCheckedItems(), null,
                null, this.mode);
    }

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    @Override
    public final boolean onMenuItemClicked(MenuItem item, int position) {
        boolean handled = false;
        // Removal prompt in AlertActivity. The message depends on whether every loaded row is
        // checked. Example: 5 rows with 5 checked gives pL; 5 rows with 3 checked gives pM. The
        // checked list is taken before finishActionMode, so the OK callback gets the rows checked
        // when the item was chosen.
        if (item.getItemId() == R.id.dH) {
            int max = cursorAdapter.getCount();
            Intent intent = new Intent(getActivity(), AlertActivity.class);
            intent.putExtra("id", R.id.dH + "");
            intent.putExtra("title", R.string.pN);
            final List<T> list = getCheckedItems();
            if (max == list.size()) {
                intent.putExtra("message", R.string.pL);
            } else {
                intent.putExtra("message", R.string.pM);
            }
            intent.putExtra("actionbuttontext", R.string.ck);
            intent.putExtra("cancelbuttontext", R.string.px);
            // The listeners are keyed by the same string put in the "id" extra, so AlertActivity
            // can find them. The first listener (OK) removes the list and the second is cancel (no-op).
            AlertActivity.putListeners(R.id.dH + "", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mShareOptionsHelper.shareResources(getActivity(), CursorDataViewFragment.this,
                            (ShareResourcesQueryDto) queryDto, list);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // no-op
                }
            });
            startActivity(intent);
            finishActionMode();
            handled = true;
        } else if (item.getItemId() == R.id.dG) {
            if (QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
                int selectionSize = getCheckedItems().size();
                List<T> shareResourceItems = getCheckedItems();
                if (selectionSize > 1) {
                    List<DescriptionItem> items = new ArrayList<>();
                    try {
                        boolean hasContactShareItems = false;
                        boolean hasGroupShareItems = false;
                        for (T shareResourceItem : shareResourceItems) {
                            ShareResourceDescriptionItem item1 = (ShareResourceDescriptionItem) shareResourceItem;
                            if (CsDtoBuilder.isContact(item1)) {
                                recordContactResource(item1);
                                hasContactShareItems = true;
                            } else if (CsDtoBuilder.isContactGroup(item1)) {
                                recordGroupResource(item1);
                                hasGroupShareItems = true;
                            } else {
                                DescriptionItem item2 = mRemoteDescriptionFactory.createShareItem(
                                        shareItem, item1,
                                        mCsDtoBuilder);
                                items.add(item2);
                            }
                        }
                        // The NAB step runs only if at least one contact or group was recorded;
                        // the flags pick which of the four collections are sent.
                        if (hasContactShareItems || hasGroupShareItems) {
                            downloadSharedGroups(hasContactShareItems, hasGroupShareItems,
                                    shareItem.getContentToken());
                        }
                        mDownloadHelper.download(items, false, false);
                    } catch (ModelException e) {
                        mToastFactory.makeToast(R.string.ss, Toast.LENGTH_LONG).show();
                    }
                } else if (selectionSize > 0) {
                    downloadShareResource(shareItem,
                            (ShareResourceDescriptionItem) shareResourceItems.get(0));
                }
            }
            finishActionMode();
            handled = true;
        } else if (item.getItemId() == R.id.er) {
            if (QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
                int selectionSize = getCheckedItems().size();
                if (selectionSize > 0) {
                    boolean hasContactShareItems = false;
                    boolean hasGroupShareItems = false;
                    if (this.queryDto.getTypeOfItem().equals("CONTACTS_SHARE_WITH_ME")) {
                        hasContactShareItems = true;
                        hasGroupShareItems = false;
                    } else if (this.queryDto.getTypeOfItem().equals("GROUPS_SHARE_WITH_ME")) {
                        hasContactShareItems = false;
                        hasGroupShareItems = true;
                    }
                    List<T> shareResourceDescriptionItems = getCheckedItems();
                    for (T shareResourceItem : shareResourceDescriptionItems) {
                        ShareResourceDescriptionItem item1 = (ShareResourceDescriptionItem) shareResourceItem;
                        if (hasContactShareItems) {
                            recordContactResource(item1);
                        } else if (hasGroupShareItems) {
                            recordGroupResource(item1);
                        }
                    }
                    downloadSharedGroups(hasContactShareItems, hasGroupShareItems,
                            shareItem.getContentToken());
                }
            }

        } else if (item.getItemId() == R.id.du) {
            int selectionSize = getCheckedItems().size();
            List<T> shareResourceDescriptionItems = getCheckedItems();
            if (selectionSize == 1) {
                ShareResourceDescriptionItem mAbstractCursorDescriptionItem = (ShareResourceDescriptionItem) shareResourceDescriptionItems
                        .get(0);
                openShareItem(shareItem, mAbstractCursorDescriptionItem);
            }
        } else if (item.getItemId() == R.id.dE) {
            int selectionSize = getCheckedItems().size();
            List<T> shareResourceDescriptionItems = getCheckedItems();
            if (selectionSize == 1) {
                ShareResourceDescriptionItem mAbstractCursorDescriptionItem = (ShareResourceDescriptionItem) shareResourceDescriptionItems
                        .get(0);
                if (mAbstractCursorDescriptionItem != null) {
                    openReportAbuse(mAbstractCursorDescriptionItem, null);
                    handled = true;
                }
            }
        }

        return handled;
    }

    protected final void openShareItem(ShareDescriptionItem shareItem,
                                       ShareResourceDescriptionItem shareResourceItem) {
        Activity activity = getActivity();
        if (activity != null) {
            // A folder from a share whose owner has an empty uid (hasValidOwner false) is not
            // opened; a details screen listing its date, size, owner and share date is shown
            // instead.
            if (shareResourceItem.getType().equalsIgnoreCase("FOLDER") && !hasValidOwner(shareItem)) {
                // The creation date falls back to the last-modified date when it is null.
                String createdDate = mDetailFormatter.formatDateTime((shareResourceItem.getCreationDate() == null) ? shareResourceItem.getLastModifiedDate() : shareResourceItem.getCreationDate());
                String title = shareResourceItem.getName();
                // First and last name are joined with a space and trimmed when used. Example:
                // first name "A" with an empty last name becomes "A " and then "A".
                String owner = shareItem.getOwner().getFirstName() + " " + shareItem.getOwner().getLastName();
                new Converter(activity, mLog);

                ArrayList<IconItem> entryList = new ArrayList<>();
                entryList.add(new IconItem(activity.getString(R.string.ei), createdDate, -1));
                entryList.add(new IconItem(activity.getString(R.string.iA), mDetailFormatter.formatSize(shareResourceItem.getSize()), -1));
                entryList.add(new IconItem(activity.getString(R.string.ep), owner.trim(), R.drawable.aK));
                entryList.add(new IconItem(activity.getString(R.string.eo), mDetailFormatter.formatDateTime(shareItem.getCreationDate()), -1));

                Bundle bundle = new Bundle();
                bundle.putSerializable("serializable_list_of_icon_items", entryList);
                // A missing title is shown as "-".
                if (title == null) {
                    title = "-";
                }
                bundle.putString("name", title);
                Intent detailIntent = new Intent(activity, DetailsActivity.class);
                detailIntent.putExtras(bundle);
                activity.startActivity(detailIntent);
            } else {
                try {
                    DescriptionItem shareResourceItemDescription = mRemoteDescriptionFactory.createShareItem(
                            shareItem, shareResourceItem,
                            mCsDtoBuilder);
                    // Groups (albums, video collections, song playlists) go to the shared playlist
                    // info action, and their bundle carries the converted group under
                    // "share_item_dto". Single items go to the details action with this fragment
                    // as listener, and their bundle carries the parent share instead.
                    if (shareResourceItemDescription instanceof GroupDescriptionItem) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("MODE", mode);
                        bundle.putString("path",
                                shareResourceItemDescription.getIdPathFile());
                        if (shareResourceItemDescription instanceof PictureAlbumsDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_PICTURE_ALBUM);
                        } else if (shareResourceItemDescription instanceof VideoCollectionsDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_VIDEO_COLLECTION);
                        } else if (shareResourceItemDescription instanceof SongGroupsDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_SONG_PLAYLIST);
                        }
                        bundle.putString("share_uid",
                                shareResourceItemDescription.getShareUid());
                        bundle.putString("server", shareResourceItemDescription.getServer());
                        bundle.putString("share_location", ((GroupDescriptionItem) shareResourceItemDescription).getShareLocation());
                        bundle.putSerializable("share_item_dto", shareResourceItemDescription);
                        mRetrieveSharedPlaylistInfoActionFactory
                                .create(getActivity()).execute(bundle, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("MODE", mode);
                        bundle.putString("path",
                                shareResourceItemDescription.getIdPathFile());
                        if (shareResourceItemDescription instanceof PictureDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_PICTURE);
                        } else if (shareResourceItemDescription instanceof MovieDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_MOVIE);
                        } else if (shareResourceItemDescription instanceof DocumentDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_DOCUMENT);
                        } else if (shareResourceItemDescription instanceof SongDescriptionItem) {
                            bundle.putString("item_type", RESOURCE_SONG);
                        }

                        bundle.putString("share_uid",
                                shareResourceItemDescription.getShareUid());
                        bundle.putSerializable("share_item_dto", shareItem);
                        bundle.putString("server", shareResourceItemDescription.getServer());
                        fileAction = mRetrieveDetailsActionFactory
                                .create(activity);
                        fileAction
                                .execute(bundle, this);
                    }
                } catch (Exception ex) {
                    mToastFactory.makeToast(R.string.ss, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onShareClick(T item) {
        // The option lists and their listeners depend on the list type; types other than the ones
        // below do nothing.
        final AbstractCursorDescriptionItem shareItem = (AbstractCursorDescriptionItem) item;
        final Activity activity = getActivity();
        if (activity != null) {
            if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                // Share-by-me: a private share gets array D, where option 0 asks to remove the
                // share. A public share gets array E, where option 0 opens the share screen and
                // option 1 asks to remove it.
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(int optionIndex) {
                        switch (optionIndex) {
                            case 0 :
                                showConfirmDialog(activity, (T) shareItem);
                                break;
                        }
                    }
                    @Override
                    public void onSelectionCancelled() {
                    }
                };
                SelectionDialog.OnItemSelectionListener publicLinkListener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(int optionIndex) {
                        switch (optionIndex) {
                            case 0 :
                                mShareOptionsHelper.openShareActivity(activity.getBaseContext(),
                                        shareItem.getContentToken(), shareItem);
                                break;
                            case 1 :
                                showConfirmDialog(activity, (T) shareItem);
                                break;
                        }
                    }
                    @Override
                    public void onSelectionCancelled() {
                    }
                };
                SelectionDialog.OnItemSelectionListener dialogListener = listener;
                SelectionDialog alertDialog = new SelectionDialog(activity, mLog);
                alertDialog.setTitle(R.string.sq);
                int itemsArrayId = R.array.D;
                if (shareItem instanceof ShareDescriptionItem
                        && ((ShareDescriptionItem) shareItem).getVisibility().equals("public")) {
                    itemsArrayId = R.array.E;
                    dialogListener = publicLinkListener;
                }
                alertDialog.setItemsFromResource(itemsArrayId, -1);
                alertDialog.setOwnerActivity(activity);
                alertDialog.setOnItemSelectionListener(dialogListener);
                alertDialog.show();
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())
                    || "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) {
                // Share-with-me and unviewed lists: option 0 asks to leave the share and option 1
                // sends markShareViewed. This listener dismisses the dialog itself after either
                // choice.
                final SelectionDialog alertDialog = new SelectionDialog(activity, mLog);
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(int optionIndex) {
                        switch (optionIndex) {
                            case 0 :
                                showConfirmDialog(activity, (T) shareItem);
                                break;
                            case 1 :
                                markShareViewed((ShareDescriptionItem) shareItem, false);
                                break;
                        }
                        alertDialog.dismiss();
                    }
                    @Override
                    public void onSelectionCancelled() {
                    }
                };
                alertDialog.setTitle(R.string.sq);
                int itemsArrayId = R.array.F;
                // Both branches pick array H when the sharer's phone number matches a phone
                // contact or the boolean resource n is true; otherwise array F stays.
                if (shareItem instanceof ShareDescriptionItem) {
                    if (hasPhoneContact((T) shareItem) || getResources().getBoolean(R.bool.n)) {
                        itemsArrayId = R.array.H;
                    }
                } else if (hasPhoneContact((T) shareItem) || getResources().getBoolean(R.bool.n)) {
                    itemsArrayId = R.array.H;
                }
                alertDialog.setItemsFromResource(itemsArrayId, -1);
                alertDialog.setOwnerActivity(activity);
                alertDialog.setOnItemSelectionListener(listener);
                alertDialog.show();
            }
        }
    }

    private void downloadShare(ShareDescriptionItem item) {
        // One resource that is neither a folder nor a playlist is downloaded on its own. One
        // folder or playlist, or more than one resource, goes through downloadShare for the whole
        // share; with more than one, GetShareResourcesTask also collects contacts and groups for
        // the NAB download. A share with zero resources does nothing.
        if (item.getTotalResourceCount() == 1) {
            ShareResourceDescriptionItem sample = item.getResourceSummaryGroups().get(0)
                    .getSample();
            if (!CsDtoBuilder.isFolder(sample) && !"playlist".equalsIgnoreCase(sample.getType())) {
                downloadShareResource(item, sample);
            } else {
                mDownloadHelper.downloadShare(item, false);
            }
        } else if (item.getTotalResourceCount() > 1) {
            List<ResourceSummaryGroup> resourceSummaryGroups = item.getResourceSummaryGroups();
            new GetShareResourcesTask(this, mLog, item.getContentToken(), resourceSummaryGroups).execute();
            mDownloadHelper.downloadShare(item, false);
        }
    }

    private void executeShareTask(final ShareDescriptionItem item, final boolean flag) {
        // The background step is empty; its only effect is that markShareViewed runs on the UI
        // thread once the task completes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                markShareViewed(item, flag);
            }
        }.execute();
    }

    /**
     * The keys set here ("type", "resource_guid", "resource_name") are the ones
     * ViewNabResultHandler reads from its result map for GET_SHARED_CONTACT_OR_GROUP.
     */
    private void getSharedContactOrGroup(String type, String shareUid, ShareResourceDescriptionItem item,
                                         String shareToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("shareUid", shareUid);
        params.put("shareToken", shareToken);
        params.put("itemUid", item.getUid());
        params.put("resource_guid", item.getResourceId());
        params.put("resource_name", item.getName());
        mNabManager.getRemoteAccess().execute(NabActions.GET_SHARED_CONTACT_OR_GROUP, params,
                new ViewNabResultHandler(this));
    }

    void showRemoveShareDialog(final ShareDescriptionItem item) {
        // Ownership is computed when the dialog is built, and the positive button passes it to
        // executeShareTask.
        final boolean owned = hasValidOwner(item);
        DialogFactory.buildAlertDialog(new DialogDetails(getActivity(), DialogDetails.MessageType.WARNING,
                getActivity().getString(R.string.pA), getActivity().getString(R.string.pO),
                getActivity().getString(R.string.ck), null, getActivity().getString(R.string.pH),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeShareTask(item, owned);
                    }
                })).show();
    }

    /**
     * Two-button chooser. For an owned share the labels are replaced and the first button opens
     * the share screen; otherwise the first button downloads the share. The second button always
     * leads to the remove prompt, and each button closes the chooser before acting.
     */
    void showShareActionsDialog(final ShareDescriptionItem item) {
        final boolean owned = hasValidOwner(item);
        ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cK, null);
        Button firstButton = (Button) group.findViewById(R.id.kX);
        Button secondButton = (Button) group.findViewById(R.id.kY);
        if (owned) {
            firstButton.setText(R.string.pz);
            secondButton.setText(R.string.pA);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(group);
        final Dialog actionsDialog = builder.create();
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsDialog.dismiss();
                if (owned) {
                    mShareOptionsHelper.openShareActivity(getActivity().getBaseContext(),
                            item.getContentToken(), item);
                } else {
                    downloadShare(item);
                }
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsDialog.dismiss();
                showRemoveShareDialog(item);
            }
        });
        actionsDialog.show();
    }

    private void recordContactResource(ShareResourceDescriptionItem shareResourceItem) {
        Cursor check = null;
        try {
            // Checks whether the contact's guid already exists in the local contacts data table.
            // Any row means it can be downloaded directly; a null cursor or no rows means it must
            // be fetched first. The cursor is closed in every case.
            check = getActivity().getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
                    new String[]{
                            "guid"
                    }, "guid=?",
                    new String[]{
                            shareResourceItem.getResourceId()
                    },
                    null);
            if (check != null && check.getCount() > 0) {
                if (contactsDirectDownload == null) {
                    contactsDirectDownload = new ArrayList<>();
                }
                contactsDirectDownload.add(shareResourceItem.getResourceId());
            } else {
                if (contactsGetAndDownload == null) {
                    contactsGetAndDownload = new ArrayList<>();
                }
                contactsGetAndDownload.add(shareResourceItem.getResourceId());
            }
        } finally {
            if (check != null) {
                check.close();
            }
        }
    }

    private void recordGroupResource(ShareResourceDescriptionItem shareResourceItem) {
        Cursor check = null;
        try {
            // Same check for groups, against the group membership table by group guid; keyed by
            // name, so a later group with the same name replaces the earlier id.
            check = getActivity().getContentResolver().query(
                    ContactsCloud.GroupsMembership.CONTENT_URI,
                    new String[]{
                            "group_guid"
                    }, "group_guid=?",
                    new String[]{
                            shareResourceItem.getResourceId()
                    },
                    null);
            if (check != null && check.getCount() > 0) {
                if (groupsDirectDownload == null) {
                    groupsDirectDownload = new HashMap<>();
                }
                groupsDirectDownload.put(shareResourceItem.getName(),
                        shareResourceItem.getResourceId());
            } else {
                if (groupsGetAndDownload == null) {
                    groupsGetAndDownload = new HashMap<>();
                }
                groupsGetAndDownload.put(shareResourceItem.getName(),
                        shareResourceItem.getResourceId());
            }
        } finally {
            if (check != null) {
                check.close();
            }
        }
    }

    private void downloadSharedGroups(final boolean containsContacts, final boolean containsGroups,
                                      String sharedToken) {
        // A shared token is needed only when some contact or group is not present locally.
        // Example: two contacts, both found locally, leave the get-and-download collections empty,
        // so the download starts at once with no token.
        boolean fetchTokens = (groupsGetAndDownload != null && !groupsGetAndDownload.isEmpty())
                || (contactsGetAndDownload != null && !contactsGetAndDownload.isEmpty());
        if (fetchTokens) {
            // Tokens are fetched first; the download runs once they are known.
            new GetSharedToken(this, mLog, sharedToken, null, "contact_group_download") {
                @Override
                protected void onSharedTokenReceived(String shareToken, String shareUid) {
                    // shareUid here is the sharedToken argument given to GetSharedToken as its
                    // resourceId, and shareToken is the token it fetched. A null token never gets
                    // here; GetSharedToken closes the dialog instead.
                    downloadSharedContacts(containsContacts, containsGroups, shareToken, shareUid);
                }
            }.execute();
        } else {
            downloadSharedContacts(containsContacts, containsGroups, null, null);
        }
    }

    private void downloadSharedContacts(boolean containsContacts, boolean containsGroups,
                                        String sharedToken, String shareUid) {
        Map<String, Object> param = new HashMap<String, Object>();
        // A collection is sent only if its flag is set and it has entries. Example:
        // containsContacts true and containsGroups false sends at most the two contact lists, even
        // if the group maps hold entries.
        if (containsContacts) {
            if (contactsGetAndDownload != null && !contactsGetAndDownload.isEmpty()) {
                param.put("CONTACTS_GET_AND_DOWNLOAD", contactsGetAndDownload);
            }
            if (contactsDirectDownload != null && !contactsDirectDownload.isEmpty()) {
                param.put("CONTACTS_DIRECT_DOWNLOAD", contactsDirectDownload);
            }
        }
        if (containsGroups) {
            if (groupsGetAndDownload != null && !groupsGetAndDownload.isEmpty()) {
                param.put("GROUPS_GET_AND_DOWNLOAD", groupsGetAndDownload);
            }
            if (groupsDirectDownload != null && !groupsDirectDownload.isEmpty()) {
                param.put("GROUPS_DIRECT_DOWNLOAD", groupsDirectDownload);
            }
        }
        // Token and uid are sent only as a pair, which means only after GetSharedToken supplied
        // both.
        if (sharedToken != null && shareUid != null) {
            param.put("shareUid", shareUid);
            param.put("shareToken", sharedToken);
        }
        // onRestoreStart is paired with onRestoreComplete in ViewNabResultHandler when this action
        // succeeds.
        mSynclistener.onRestoreStart();
        mNabManager.getRemoteAccess().execute(NabActions.DOWNLOAD_SHARED_CONTACTS, param, new ViewNabResultHandler(this));
    }

    @Override
    public final boolean resetActionState() {
        // Ends the loading state only while action mode is active, then unchecks every checked
        // loaded row; it always reports true.
        if (isActionModeActive()) {
            setLoadingState(false);
        }
        for (T item : getCheckedItems()) {
            cursorAdapter.setItemChecked(item, false);
        }
        return true;
    }

    /**
     * The loaded rows that are checked, in list order; empty without an adapter.
     */
    private List<T> getCheckedItems() {
        List<T> checked = new ArrayList<>();
        List<T> items = getItems();
        if (items != null) {
            for (T item : items) {
                // Scans every loaded row, so callers that call this several times in a row scan
                // the list each time.
                if (cursorAdapter.isItemChecked(item)) {
                    checked.add(item);
                }
            }
        }
        return checked;
    }

    /**
     * This list starts no delete, update or playlist actions, so none of their results is
     * handled here.
     */
    @Override
    protected final boolean handleDeleteResult(FileAction fileAction) {
        return false;
    }

    @Override
    protected final boolean handleUpdateResult(FileAction fileAction) {
        return false;
    }

    @Override
    protected final boolean onUpdateCompleted() {
        return false;
    }

    @Override
    protected final boolean onPlaylistUpdated() {
        return false;
    }

    /**
     * Pages follow one another as the list scrolls.
     */
    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final String getPagingKey() {
        // The query's collection name keys the paging; null before a query exists.
        return queryDto != null ? queryDto.getCollectionName() : null;
    }

    @Override
    public final String getQueryKey() {
        return getTypeOfItem();
    }

    @Override
    public final void reset() {
        // An external reset has the same effect as pull-to-refresh.
        onRefresh();
    }

    /**
     * The end of a page load hides the "loading more" bar.
     */
    @Override
    public final void setLoading(boolean loading) {
        if (!loading) {
            hideLoadingMore();
        }
    }

    @Override
    protected final boolean confirmAction() {
        return false;
    }

    protected final boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    protected final void openDescriptionItem(DescriptionItem item) {
        files.openWithVisitor(item, filesVisitor);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load is attempted when the last row is visible. Example: first visible 30 with 10
        // visible out of 40 gives 30 + 10 = 40, so the end is reached; other conditions in
        // loadMoreIfAtEnd still apply.
        loadMoreIfAtEnd(isScrolling, firstVisibleItem,
                visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    private void downloadShareResource(ShareDescriptionItem shareItem,
                                       ShareResourceDescriptionItem shareResourceItem) {
        // Starts the instrumentation page before branching, so contacts, groups and files are all
        // counted under the same page.
        mInstrumentationManager.startPage("DownloadSharedContent");
        try {
            // Contacts and groups go through the NAB download with only the matching flag set.
            // Other resources become a DescriptionItem and download as a single item.
            if (CsDtoBuilder.isContact(shareResourceItem)) {
                recordContactResource(shareResourceItem);
                downloadSharedGroups(true, false, shareItem.getContentToken());
            } else if (CsDtoBuilder.isContactGroup(shareResourceItem)) {
                recordGroupResource(shareResourceItem);
                downloadSharedGroups(false, true, shareItem.getContentToken());
            } else {
                DescriptionItem item = mRemoteDescriptionFactory.createShareItem(shareItem,
                        shareResourceItem, mCsDtoBuilder);
                mDownloadHelper.downloadItem(item, false, false);

            }
        } catch (ModelException exception) {
            mToastFactory.makeToast(R.string.ss, Toast.LENGTH_LONG).show();
        }
    }

    protected final void openResourceAt(ShareDescriptionItem shareItem,
                                        ShareResourceDescriptionItem shareResourceItem, int position) {
        Cursor check = null;
        try {
            // A contact found locally opens its card right away. Otherwise GetSharedToken fetches
            // a token with type "contacts", getSharedContactOrGroup requests the contact, and
            // ViewNabResultHandler opens the card when the result arrives.
            if (CsDtoBuilder.isContact(shareResourceItem)) {
                try {
                    check = getActivity().getContentResolver().query(
                            ContactsCloud.Data.CONTENT_URI,
                            new String[]{
                                    "guid"
                            }, "guid=?",
                            new String[]{
                                    shareResourceItem.getResourceId()
                            },
                            null);
                    if (check != null && check.getCount() > 0) {
                        openContactCard(shareResourceItem.getResourceId());
                    } else {
                        new GetSharedToken(this, mLog, shareItem.getContentToken(), shareResourceItem, "contacts")
                                .execute();
                    }
                } finally {
                    // The cursor is closed only if it is still open, since the check happens in
                    // finally whichever branch ran.
                    if (check != null && !check.isClosed()) {
                        check.close();
                    }
                }
            } else if (CsDtoBuilder.isContactGroup(shareResourceItem)) {
                try {
                    check = getActivity().getContentResolver().query(
                            ContactsCloud.GroupsMembership.CONTENT_URI,
                            new String[]{
                                    "group_guid"
                            }, "group_guid=?",
                            new String[]{
                                    shareResourceItem.getResourceId()
                            },
                            null);
                    // Groups follow the same path as contacts. The progress dialog is created
                    // before the task, and the task's onPreExecute reuses the same dialog.
                    if (check != null && check.getCount() > 0) {
                        openGroupContacts(shareResourceItem.getResourceId(),
                                shareResourceItem.getName());
                    } else {
                        showLoadingDialog();
                        new GetSharedToken(this, mLog, shareItem.getContentToken(), shareResourceItem, "groups")
                                .execute();
                    }
                } finally {
                    if (check != null && !check.isClosed()) {
                        check.close();
                    }
                }
            } else if ("playlist".equalsIgnoreCase(shareResourceItem.getType())
                    || CsDtoBuilder.isFolder(shareResourceItem)) {
                Bundle options = new Bundle();
                DescriptionItem item = null;
                if (CsDtoBuilder.isFolder(shareResourceItem)) {
                    item = mRemoteDescriptionFactory.createShareFolderItem(
                            shareItem.getContentToken(), shareResourceItem);
                } else {
                    item = mRemoteDescriptionFactory.createShareGroupItem(
                            shareItem.getContentToken(), shareResourceItem,
                            mCsDtoBuilder);
                }
                if (putShareArguments(options, hasValidOwner(shareItem), shareItem,
                        shareResourceItem)) {
                    options.putString("server", item.getServer());
                    options.putString("share_uid", item.getShareUid());
                    options.putString("share_dv_server", item.getDvServer());
                    if (item instanceof GroupDescriptionItem) {
                        options.putString("share_location", ((GroupDescriptionItem) item).getShareLocation());
                    } else if (item instanceof FolderDescriptionItem) {
                        options.putString("share_location", ((FolderDescriptionItem) item).getShareLocation());
                    }
                    // The share screen is asked to hide its header view, and the parent share goes
                    // along as "share_item_dto".
                    options.putBoolean("show_header_view", false);
                    options.putSerializable("share_item_dto", shareItem);
                    startShareActivity(getActivity(), shareItem, options);
                }
            } else {
                DescriptionItem descriptionItem = mRemoteDescriptionFactory.createShareItem(shareItem,
                        shareResourceItem, mCsDtoBuilder);
                // The list position becomes the item's content number before the visitor opens it.
                descriptionItem.setContentNumber(position);
                // For an owned share, the item takes the adapter type from putShareArguments, the
                // visitor records the current share uid as the parent, and the item's share uid
                // becomes the resource uid.
                if (hasValidOwner(shareItem)) {
                    Bundle options = new Bundle();
                    if (putShareArguments(options, hasValidOwner(shareItem), shareItem,
                            shareResourceItem)) {
                        descriptionItem.setAdapterType(options.getString("adapter_type"));
                    }
                    filesVisitor.setParentShareUid(descriptionItem.getShareUid());
                    descriptionItem.setShareUid(shareResourceItem.getUid());
                }
                filesVisitor.setShareItem(shareItem);
                files.openWithVisitor(descriptionItem, filesVisitor);
            }
            // Reached after every branch that did not throw, contacts and groups included;
            // markShareViewed decides whether any request is sent.
            markShareViewed(shareItem, true);
        } catch (ModelException exception) {
            mToastFactory.makeToast(R.string.ss, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open the group of contacts in a list view and display the contacts in the group.
     */
    private void openGroupContacts(String groupId, String groupName) {
        Intent intent = new Intent(getActivity(), GroupsContactsListActivity.class);
        intent.putExtra("group_guid", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("title", groupName);
        intent.putExtra("FROM_SHARE", true);
        intent.putExtra("contact_key", "");
        intent.putExtra("monitor_group_screen", "groups");
        startActivity(intent);
    }

    /**
     * The card screen receives only the contact's guid.
     */
    final void openContactCard(String contactGuid) {
        Intent intent = new Intent(getActivity(), ContactCardActivity.class);
        intent.putExtra("shared_contact_guid", contactGuid);
        startActivity(intent);
    }


    protected final void markShareViewed(ShareDescriptionItem shareItem, boolean showDialog) {
        // A request is sent only from the three share-list types, only for a share not viewed
        // since its last change, and only when hasValidOwner is false. In the "SHARE_UNVIEWED"
        // list the handler is told to take the item out of the adapter rather than just mark it.
        if (("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())
                || "SHARE".equals(queryDto.getTypeOfItem())
                || "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem()))
                && !shareItem.isViewedSinceShareLastModified()
                && !hasValidOwner(shareItem)) {
            ViewShareResultHandler handler = new ViewShareResultHandler(mShareStateManager,
                    shareItem, getPagingAdapter(), this, true,
                    "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem()));
            new ShareRequestTask(mLog, new ShareRequest(mShareManager, handler))
                    .execute(new ShareRequestParams[]{ShareRequestParams.create(shareItem.getContentToken(), true)});
        }
    }

    private PagingAdapter<ShareDescriptionItem> getPagingAdapter() {
        try {
            // In mode 2 the RecyclerView's adapter is used, otherwise cursorAdapter. A failed cast
            // is caught and gives null, and mode 2 with no RecyclerView also gives null.
            if (viewMode == 2) {
                if (recyclerView != null) {
                    return (PagingAdapter<ShareDescriptionItem>) recyclerView.getAdapter();
                }
            } else {
                return (PagingAdapter<ShareDescriptionItem>) cursorAdapter;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }


    protected final boolean isSortEnabled() {
        return false;
    }

    protected final boolean isFilterEnabled() {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are never consumed, so the list and grid keep their own scrolling and click
        // handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touch handling for the RecyclerView is attached only while the fragment is resumed;
        // onPause undoes both steps.
        if (viewMode == 2) {
            if (recyclerView != null) {
                gestureDetector = new GestureDetector(getActivity(), gestureListener);
                recyclerView.addOnItemTouchListener(itemTouchListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewMode == 2) {
            if (recyclerView != null) {
                recyclerView.removeOnItemTouchListener(itemTouchListener);
                gestureDetector = null;
            }
        }
    }

    protected final void applyScale(float scale) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Only a RecycleCursorDescriptionAdapter set directly on the RecyclerView takes the
            // scale; any other adapter is left as it is.
            if (adapter != null && adapter instanceof RecycleCursorDescriptionAdapter) {
                ((RecycleCursorDescriptionAdapter) adapter).setScale(scale);
            }
        }
    }

    protected final boolean shouldSkipFileAction(FileAction fileAction) {
        return false;
    }

    @Override
    public final void onItemClick2(ViewGroup parent, View view, int position) {
        final Activity activity = getActivity();

        if(activity != null && cursorAdapter != null) {
            final T description = cursorAdapter.getItemAt(position);
            if (description != null) {
                // In action mode a tap toggles the row's selection, then the view is redrawn and
                // the title and menu are refreshed. If toggling reports false, the tap is handled
                // as a normal open.
                if (isActionModeActive() && toggleItemSelection(view, description)) {
                    parent.invalidate();
                    updateActionModeTitle(actionMode);
                    invalidateActionMode();
                } else {
                    final AbstractCursorDescriptionItem shareItem = (AbstractCursorDescriptionItem) cursorAdapter.getItemAt(position);
                    if (shareItem != null) {
                        String currentAdapterType = queryDto.getTypeOfItem();
                        // A row in a mixed "SHARE" list is treated as share-by-me when
                        // hasValidOwner holds and as share-with-me otherwise. Example: an owner
                        // whose uid is empty makes it share-with-me.
                        if ("SHARE".equals(currentAdapterType)
                                && shareItem instanceof ShareDescriptionItem) {
                            boolean isSharedByMe = hasValidOwner((ShareDescriptionItem) shareItem);
                            if (isSharedByMe) {
                                currentAdapterType = "SHARE_BY_ME";
                            } else {
                                currentAdapterType = "SHRE_WITH_ME";
                            }
                        }
                        final boolean isSharedByMe = currentAdapterType
                                .equals("SHARE_BY_ME");
                        if ("SHARE_BY_ME".equals(currentAdapterType)) {
                            final ShareDescriptionItem mCurrentShareItem = (ShareDescriptionItem) shareItem;
                            // Shares with zero resources are ignored on tap. A private share-by-me
                            // share opens its share screen; a public one goes to showShareItem.
                            if (mCurrentShareItem.getTotalResourceCount() <= 0) {
                                return;
                            }
                            final boolean isPrivateLink = shareItem instanceof ShareDescriptionItem
                                    && "private".equals(((ShareDescriptionItem) shareItem).getVisibility());
                            if (isPrivateLink) {
                                mShareOptionsHelper.openShareActivity(
                                        activity.getBaseContext(), shareItem.getContentToken(),
                                        shareItem);
                            } else {
                                showShareItem(position, activity.getBaseContext(), mCurrentShareItem,
                                        isSharedByMe);
                            }
                        } else if ("SHRE_WITH_ME".equals(currentAdapterType)) {
                            if (shareItem instanceof ShareDescriptionItem) {
                                final ShareDescriptionItem mCurrentShareItem = (ShareDescriptionItem) shareItem;
                                if (mCurrentShareItem.getTotalResourceCount() <= 0) {
                                    return;
                                }
                                showShareItem(position, activity.getBaseContext(), mCurrentShareItem,
                                        isSharedByMe);
                            }
                        } else if (QueryLogicHelper.isShareByMeResourceType(currentAdapterType)
                                || QueryLogicHelper.isShareWithMeResourceType(currentAdapterType)) {
                            openResourceAt(this.shareItem, (ShareResourceDescriptionItem) shareItem, position);
                        }
                    }
                }
            }
        }
    }

    private void showShareItem(int position, Context context, ShareDescriptionItem mCurrentShareItem,
            boolean isSharedByMe) {
        // Only the first summary group is read; callers have already returned for shares with zero
        // resources.
        ResourceSummaryGroup summaryGroup = mCurrentShareItem.getResourceSummaryGroups()
                .get(0);
        // One resource opens directly. More than one summary group (mixed data classes) opens the
        // share screen with only the share itself. A single class goes through putShareArguments
        // and opens nothing when that class is not recognised.
        if (mCurrentShareItem.getTotalResourceCount() == 1) {
            openResourceAt(mCurrentShareItem, summaryGroup.getSample(), position);
        } else {
            boolean viewContactView = mCurrentShareItem.getResourceSummaryGroupCount() > 1 ? true
                    : false;
            Bundle options = new Bundle();
            options.putSerializable("share_item_dto", mCurrentShareItem);

            if (viewContactView) {
                startShareActivity(context, mCurrentShareItem, options);
            } else if (putShareArguments(options, isSharedByMe,
                    mCurrentShareItem, summaryGroup)) {
                options.putBoolean("same_data_class_more_files", true);
                ShareResourceDescriptionItem item = summaryGroup.getSample();
                // When the group's sample is a folder or playlist, its server, share uid, DV
                // server and location are added, and the header view is hidden.
                if ("playlist".equalsIgnoreCase(item.getType())
                        || CsDtoBuilder.isFolder(item)) {
                    DescriptionItem resourceItem = null;
                    if (CsDtoBuilder.isFolder(item)) {
                        resourceItem = mRemoteDescriptionFactory
                                .createShareFolderItem(mCurrentShareItem.getContentToken(),
                                        item);
                    } else {
                        resourceItem = mRemoteDescriptionFactory.createShareGroupItem(
                                mCurrentShareItem.getContentToken(), item, mCsDtoBuilder);
                    }
                    options.putString("server", resourceItem.getServer());
                    options.putString("share_uid", resourceItem.getShareUid());
                    options.putString("share_dv_server", resourceItem.getDvServer());
                    if (resourceItem instanceof GroupDescriptionItem) {
                        options.putString("share_location",
                            ((GroupDescriptionItem) resourceItem).getShareLocation());
                    } else if (resourceItem instanceof FolderDescriptionItem) {
                        options.putString("share_location",
                                ((FolderDescriptionItem) resourceItem).getShareLocation());
                    }
                    options.putBoolean("show_header_view", false);
                }
                startShareActivity(context, mCurrentShareItem, options);
            }
        }
    }

    private boolean putShareArguments(Bundle result, boolean isSharedByMe,
            ShareDescriptionItem mCurrentShareItem, ResourceGroup summaryGroup) {
        // The first matching data class wins. Menus are set only for private shares (-1
        // otherwise), except contacts and groups, which always get their menu and always use
        // share-with-me types. For albums, playlists and folders, a count above 1 lists the
        // collections and a count of 1 lists the contents of that one. Example: private picture
        // albums, count 3, share-by-me gives "PICTURE_ALBUMS_SHARE_BY_ME", grid mode 1 and menu t.
        final boolean isPrivacyLink = "private".equals(mCurrentShareItem.getVisibility());
        boolean isRecognized = false;
        if (CsDtoBuilder.isPicture(summaryGroup)) {
            result.putString("adapter_type",
                    isSharedByMe ? "PICTURE_SHARE_BY_ME" : "PICTURE_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 1);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.x : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isVideo(summaryGroup)) {
            result.putString("adapter_type",
                    isSharedByMe ? "VIDEO_SHARE_BY_ME" : "VIDEO_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 1);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.A : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isPictureAlbum(summaryGroup)) {
            if (summaryGroup.getCount() > 1) {
                result.putString("adapter_type",
                        isSharedByMe ? "PICTURE_ALBUMS_SHARE_BY_ME"
                                : "PICTURE_ALBUMS_SHARE_WITH_ME");
                result.putInt("options_menu_res_id",
                        isPrivacyLink ? R.menu.t : -1);
            } else {
                result.putString(
                        "adapter_type",
                        isSharedByMe ? "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME"
                                : "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME");
                result.putInt("options_menu_res_id",
                        isPrivacyLink ? R.menu.x : -1);
            }
            result.putByte("adapter_view_mode", (byte) 1);
            isRecognized = true;
        } else if (CsDtoBuilder.isVideoPlaylist(summaryGroup)) {
            if (summaryGroup.getCount() > 1) {
                result.putString("adapter_type",
                        isSharedByMe ? "VIDEO_PLAYLIST_SHARE_BY_ME"
                                : "VIDEO_PLAYLIST_SHARE_WITH_ME");
                result.putInt("options_menu_res_id",
                        isPrivacyLink ? R.menu.y : -1);
            } else {
                result.putString(
                        "adapter_type",
                        isSharedByMe ? "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME"
                                : "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
                result.putInt("options_menu_res_id",
                        isPrivacyLink ? R.menu.A : -1);
            }
            result.putByte("adapter_view_mode", (byte) 1);
            isRecognized = true;
        } else if (CsDtoBuilder.isDocument(summaryGroup)) {
            result.putString("adapter_type",
                    isSharedByMe ? "DOCUMENT_SHARE_BY_ME" : "DOCUMENT_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 0);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.v : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isSong(summaryGroup)) {
            result.putString("adapter_type",
                    isSharedByMe ? "SONG_SHARE_BY_ME" : "SONG_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 0);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.z : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isFolder(summaryGroup)) {
            if (summaryGroup.getCount() > 1) {
                result.putString("adapter_type",
                        isSharedByMe ? "FOLDERS_SHARE_BY_ME" : "FOLDERS_SHARE_WITH_ME");
            } else {
                result.putString(
                        "adapter_type",
                        isSharedByMe ? "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME"
                                : "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME");
            }
            result.putByte("adapter_view_mode", (byte) 0);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.w : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isSongPlaylist(summaryGroup)) {
            if (summaryGroup.getCount() > 1) {
                result.putString("adapter_type",
                        isSharedByMe ? "SONG_PLAYLIST_SHARE_BY_ME"
                                : "SONG_PLAYLIST_SHARE_WITH_ME");
            } else {
                result.putString(
                        "adapter_type",
                        isSharedByMe ? "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME"
                                : "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
            }
            result.putByte("adapter_view_mode", (byte) 0);
            result.putInt("options_menu_res_id",
                    isPrivacyLink ? R.menu.y : -1);
            isRecognized = true;
        } else if (CsDtoBuilder.isContact(summaryGroup)) {
            result.putString("adapter_type", "CONTACTS_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 0);
            result.putBoolean("share_contact_edit", true);
            result.putInt("options_menu_res_id",
                    R.menu.at);
            isRecognized = true;
        } else if (CsDtoBuilder.isContactGroup(summaryGroup)) {
            result.putString("adapter_type", "GROUPS_SHARE_WITH_ME");
            result.putByte("adapter_view_mode", (byte) 0);
            result.putBoolean("share_groups_edit", true);
            result.putInt("options_menu_res_id",
                    R.menu.as);
            isRecognized = true;
        }
        // Screen name: a count of 1 uses the sample's name, more than 1 uses the helper's group
        // text, and 0 sets no name.
        if (isRecognized) {
            if (summaryGroup.getCount() == 1) {
                if (summaryGroup.getSample() != null) {
                    result.putString("name", summaryGroup.getSample().getName());
                }
            } else if (summaryGroup.getCount() > 1) {
                result.putString("name", mShareStringsHelper.getGroupText(summaryGroup));
            }

        }
        return isRecognized;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass a base context, not an Activity.
     * Extras from options are added last and override share_uid when they hold that key. As
     * ShareOptionsHelper.openShareActivity does, the selection is cleared first: what the share's
     * screens then add to it is what they add to the share.
     */
    private void startShareActivity(Context context, ShareDescriptionItem mCurrentShareItem,
            Bundle options) {
        mShareOptionsHelper.clearSelection();
        Intent toShareItem = new Intent(context, ShareActivity.class);
        toShareItem.putExtra("share_uid", mCurrentShareItem.getContentToken());
        // True when the share spans more than one summary group, that is, more than one data
        // class.
        toShareItem.putExtra("share_mixed_data_classes",
                mCurrentShareItem.getResourceSummaryGroupCount() > 1);
        toShareItem.putExtras(options);
        toShareItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toShareItem);
        // The share is marked as viewed after the screen is started, under markShareViewed's own
        // filters.
        markShareViewed(mCurrentShareItem, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        // Share list types and a missing adapter return false without touching the selection.
        if (cursorAdapter == null || QueryLogicHelper.isShareListType(queryDto.getTypeOfItem())) {
            return result;
        }

        clearSelection();
        setLoadingState(true);

        AbstractCursorDescriptionItem item = null;
        // The list view's header rows are skipped when reading the row. Example: 1 header and
        // position 3 read item 2. selectedPosition keeps the raw position.
        if (listView.getVisibility() == View.VISIBLE) {
            item = (AbstractCursorDescriptionItem) cursorAdapter
                    .peekItemAt(position - listView.getHeaderViewsCount());
        } else {
            item = (AbstractCursorDescriptionItem) cursorAdapter.peekItemAt(position);
        }

        if (item != null) {
            ((AbstractDescriptionItemAdapter) cursorAdapter).setItemChecked((AbstractDescriptionItem) item, true);
            selectedPosition = position;
            cursorAdapter.notifyDataSetChanged();
            result = super.onItemLongClick(parent, view, position, id);
        }

        return result;
    }

    @Override
    public final void onResourceClick(ShareDescriptionItem mCurrentShareItem, int index) {
        final Activity activity = getActivity();
        if (activity != null && mCurrentShareItem != null) {
            // A tap on a resource summary of a share row. A private share-by-me share opens its
            // share screen, a public one goes to showResourceOptions, the with-me and unviewed
            // lists go to showResourceOptions, and any other type ignores the tap.
            if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                boolean isPrivacyLink = "private".equals(mCurrentShareItem.getVisibility());
                if (isPrivacyLink) {
                    mShareOptionsHelper.openShareActivity(activity.getBaseContext(),
                            mCurrentShareItem.getContentToken(), mCurrentShareItem);
                } else {
                    showResourceOptions(activity, mCurrentShareItem,
                            mCurrentShareItem.getResourceSummaryGroups(),
                            index);
                }
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())
                    || "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) {
                showResourceOptions(activity, mCurrentShareItem,
                        mCurrentShareItem.getResourceSummaryGroups(),
                        index);
            }
        }
    }

    private void showResourceOptions(Activity activity,
                                     final ShareDescriptionItem mCurrentShareItem,
                                     List<ResourceSummaryGroup> summaryGroups, final int index) {

        // A summary group holding exactly one resource, with index inside the list, opens that
        // resource. A document first shows a one-option dialog (array G) whose option 0 opens it;
        // any other kind opens right away.
        if (summaryGroups != null
                && index <= summaryGroups.size() - 1
                && summaryGroups.get(index).getCount() == 1) {
            final ShareResourceDescriptionItem resourceItem = summaryGroups.get(index).getSample();
            if (CsDtoBuilder.isDocument(resourceItem)) {
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {
                    @Override
                    public void onItemSelected(int optionIndex) {
                        switch (optionIndex) {
                            case 0 :
                                openResourceAt(mCurrentShareItem, resourceItem, index);
                                break;
                        }
                    }
                    @Override
                    public void onSelectionCancelled() {
                    }
                };
                SelectionDialog alertDialog = new SelectionDialog(activity, mLog);
                alertDialog.setTitle(R.string.sq);
                alertDialog.setItemsFromResource(R.array.G, -1);
                alertDialog.setOwnerActivity(activity);
                alertDialog.setOnItemSelectionListener(listener);
                alertDialog.show();
            } else {
                openResourceAt(mCurrentShareItem, resourceItem, index);
            }
        } else {
            Bundle options = new Bundle();
            options.putSerializable("share_item_dto", mCurrentShareItem);
            // For larger groups, share-by-me is judged by whether the type contains "SHARE_BY_ME",
            // and the share screen opens only for shares with resources and a data class
            // putShareArguments recognises.
            boolean isSharedByME = queryDto.getTypeOfItem().contains("SHARE_BY_ME");
            if (mCurrentShareItem.getTotalResourceCount() > 0
                    && putShareArguments(options, isSharedByME, mCurrentShareItem,
                    (ResourceGroup) mCurrentShareItem.getResourceSummaryGroups().get(index))) {
                startShareActivity(activity.getBaseContext(), mCurrentShareItem,
                        options);
            }
        }
    }

    private class SortClickListener implements DialogInterface.OnClickListener {

        private int sortIndex;

        SortClickListener(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Picking a different option restarts paging and, through pendingScrollPosition,
            // scrolls to the top once the load completes. Picking the current option only closes
            // the dialog.
            if (this.sortIndex != which) {
                pendingScrollPosition = 0;
                if (cursorAdapter != null) {
                    cursorAdapter.resetPaging();
                }
            }

            dialog.dismiss();
        }

    }

    protected final void showConfirmDialog(final Activity activity, final T shareItem) {
        // Runs right after the confirm listener's onClick, and restarts paging unless the activity
        // is finishing.
        final Runnable onRemoved = new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && cursorAdapter != null) {
                    cursorAdapter.resetPaging();
                }
            }
        };
        String title;
        DialogInterface.OnClickListener positiveClickListener;

        // Share-by-me asks to remove the share and share-with-me asks to leave it; any other type
        // returns with no dialog. Both use the same result handler type.
        if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
            title = getString(R.string.pO);
            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CursorDataViewFragment$RemoveShareConfirmListener(CursorDataViewFragment.this, new CursorDataViewFragment$RemoveShareResultHandler(
                            CursorDataViewFragment.this, activity, shareItem), shareItem).onClick(dialog, which);
                    onRemoved.run();
                }
            };
        } else {
            if (!"SHRE_WITH_ME".equals(queryDto.getTypeOfItem())) {
                return;
            }
            title = getString(R.string.ki);
            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CursorDataViewFragment$LeaveShareConfirmListener(CursorDataViewFragment.this, new CursorDataViewFragment$RemoveShareResultHandler(
                            CursorDataViewFragment.this, activity, shareItem), shareItem).onClick(dialog, which);
                    onRemoved.run();
                }
            };
        }

        AlertDialog alertDialog = DialogFactory.buildAlertDialog(new DialogDetails(activity,
                DialogDetails.MessageType.WARNING,
                getString(R.string.pP), title,
                getString(R.string.ck), null,
                getString(R.string.pH),
                positiveClickListener));
        alertDialog.setOwnerActivity(activity);
        // Shown through the dialog factory on the UI thread, so callers on other threads can use
        // this method too.
        mDialogFactory.showDialogOnUiThread(activity, alertDialog);
    }

    private boolean hasPhoneContact(T shareItem) {
        boolean isPhone = false;
        Cursor cursor = null;
        String phoneNumber = null;
        try {
            // True only when the item is a share whose sharer has a phone number that matches at
            // least one phone contact. The number is URL-encoded as UTF-8 for the lookup URI. A
            // missing sharer or number, no rows, or any exception (a missing contacts permission
            // included) gives false, and the cursor is closed in every case.
            if (shareItem instanceof ShareDescriptionItem) {
                User sharer = ((ShareDescriptionItem) shareItem).getSharer();
                if (sharer != null) {
                    phoneNumber = sharer.getPhoneNumber();
                    if (phoneNumber != null) {
                        Uri uri = Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                URLEncoder.encode(phoneNumber, "UTF-8"));
                        cursor = getActivity().getContentResolver().query(uri,
                                displayNameProjection, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            isPhone = true;
                        } else {
                            isPhone = false;
                        }
                    } else {
                        isPhone = false;
                    }
                } else {
                    isPhone = false;
                }
            } else {
                isPhone = false;
            }
        } catch (Exception ex) {
            isPhone = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isPhone;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (getActivity() != null && cursorAdapter != null) {
            // Check if the application is currently in multi-select mode.
            if (actionMode != null && !cursorAdapter.isLoadingEnabled()) {
                onItemLongClick(parent, v, position, id);
            } else {
                onItemClick2(parent, v, position);
            }
        }
    }

    @Override
    public final void onFlingVelocity(float velocityY) {
    }

    @Override
    public final void onScrollDirection(boolean scrollDown) {
        // Scrolling down while the bar shows hides it and clears isLoadingMore.
        isScrolling = scrollDown;
        if (isScrolling && isLoadingMore) {
            progressBar.setVisibility(View.GONE);
            isLoadingMore = false;
        }
    }

    public final void onFileActionStart(FileAction op, long id, long nodeId) {
    }

    public final boolean onFileActionResponse(FileAction fileAction, String cacheKey) {
        return false;
    }

    public final void onRefreshDone() {
    }

    public final void hideLoadingMore() {
        // Does nothing unless a load-more is showing and the fragment is attached; the bar is
        // hidden on the UI thread because callers may be on other threads.
        if (isLoadingMore && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    isLoadingMore = false;
                }

            });
        }
    }

    public final void onGridFling(float velocityY) {
        if (cursorAdapter != null) {
            cursorAdapter.onScrollDirection(velocityY < 0);
        }
        // A negative velocity counts as an upward fling; it is passed to the adapter and hides a
        // shown load-more bar.
        boolean up = velocityY < 0;
        if (up && isLoadingMore) {
            progressBar.setVisibility(View.GONE);
            isLoadingMore = false;
        }
        // Needs viewMode 2 with the RecyclerView still attached. In modes 0 and 1, onCreateView
        // sets recyclerView to null, so nothing more is done.
        if (recyclerView == null) {
            return;
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView
                .getLayoutManager();
        if (staggeredGridLayoutManager.getChildCount() > 0) {
            // Each column reports its own last visible position; after sorting, the largest one is
            // taken. Example: [18, 19] with 20 items gives 1 + 19 = 20, so loadMoreIfAtEnd sees
            // the end.
            int[] visible = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            if (visible.length > 0) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                Arrays.sort(visible);
                loadMoreIfAtEnd(up, 1, visible[visible.length - 1], itemCount);
            }
        }
    }

    private void loadMoreIfAtEnd(boolean up, int firstVisibleIndex,
                                 int maxVisibleItemCount, int totalItemCount) {
        // Four gates in a row: more than 1000 ms since the last load (the first load passes
        // because lastLoadMoreTime starts at 0), not moving up, a non-empty list, and the last row
        // at the end (first + visible == total).
        if ((System.currentTimeMillis() - lastLoadMoreTime) > 1000 && !up
                && totalItemCount > 0 && (firstVisibleIndex + maxVisibleItemCount) == totalItemCount) {
            boolean isLastViewAtBottom = false;
            ViewGroup grid = null;
            if (viewMode == 1) {
                grid = gridView;
            } else if (viewMode == 0) {
                grid = listView;
            } else if (viewMode == 2) {
                grid = recyclerView;
            }
            if (grid != null) {
                // Loads only when the last child's bottom edge lies inside the view, so the list
                // has really been scrolled all the way down.
                int lastbottomY = grid.getChildAt(grid.getChildCount() - 1).getBottom();
                isLastViewAtBottom = lastbottomY <= grid.getHeight();
            }
            // Shows the bar, hands the last index to cursorAdapter.selectPosition and records the
            // time; isLoadingMore stops a second load until the bar is hidden again.
            if (isLastViewAtBottom && !isLoadingMore) {
                progressBar.setVisibility(View.VISIBLE);
                cursorAdapter.selectPosition(totalItemCount - 1);
                isLoadingMore = true;
                lastLoadMoreTime = System.currentTimeMillis();
            }
        }
    }

    static boolean hasValidOwner(ShareDescriptionItem item) {
        // Checks the owner, falling back to the sharer. Example: both null gives true; an owner
        // with uid "u1" gives true; an owner with an empty uid gives false, which the callers
        // treat as a share from someone else.
        User itemUser = item.getOwner();
        if (itemUser == null) {
            itemUser = item.getSharer();
        }
        return itemUser == null || !TextUtils.isEmpty(itemUser.getUid());
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            // The receiver lives from attach to detach, so share updates reach this list only
            // while it is attached.
            activity.registerReceiver(shareUpdateReceiver,
                    new IntentFilter("com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION"));
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        unregisterReceiverSafely(shareUpdateReceiver);
        super.onDetach();
    }

    private final BroadcastReceiver shareUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any share-update broadcast restarts paging from the first page once an adapter
            // exists.
            if (cursorAdapter != null) {
                cursorAdapter.resetPaging();
            }
        }
    };

    /**
     * Fetches a shared token off the main thread, keeping the fragment's progress dialog up
     * meanwhile. type ("contacts", "groups" or "contact_group_download") tells the fragment what
     * to do with the token.
     */
    static class GetSharedToken extends com.bridato.syncdrive.android.model.util.AsyncTask<Object, Void, String> {
        ShareResourceDescriptionItem item;
        String resourceId;
        final CursorDataViewFragment fragment;
        String type;

        public GetSharedToken(CursorDataViewFragment fragment, Log log, String resourceId, ShareResourceDescriptionItem item, String type) {
            super(log);
            this.fragment = fragment;
            this.resourceId = resourceId;
            this.item = item;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the dialog if needed and shows it; onTokenReceived or ViewNabResultHandler
            // later dismisses the same instance.
            this.fragment.showLoadingDialog();
            this.fragment.mDialogFactory.showDialogOnUiThread(this.fragment.getActivity(), this.fragment.dialog);
        }

        @Override
        protected String doInBackground(Object... params) {
            return requestToken();
        }

        private String requestToken() {
            String result = null;
            try {
                // The first attempt passes false; only a ShareModelException with code "401" leads
                // to a second attempt with true.
                return this.fragment.mShareManager.getSharedToken(this.resourceId, false);
            } catch (ShareModelException e) {
                // On an authorization failure, try once more with the flag set
                if (e.getCode().equals("401")) {
                    try {
                        result = this.fragment.mShareManager.getSharedToken(this.resourceId, true);
                    } catch (ShareModelException e2) {
                    }
                }
                // Any other error, or a failed retry, gives null, which onTokenReceived does not forward.
                return result;
            }
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenReceived(token);
        }

        /**
         * The base class's post-execute runs first, then the token is forwarded. Subclasses
         * replace onSharedTokenReceived, not this method.
         */
        protected void onTokenReceived(String token) {
            super.onPostExecute(token);
            // A null token is not forwarded; the progress dialog is closed instead.
            if (token != null) {
                onSharedTokenReceived(token, this.resourceId);
            } else {
                this.fragment.mDialogFactory.dismissDialogOnUiThread(this.fragment.getActivity(), this.fragment.dialog);
            }
        }

        /**
         * The "contact_group_download" flow overrides this; "contacts" and "groups" fetch the shared
         * contact or group.
         */
        protected void onSharedTokenReceived(String shareToken, String shareUid) {
            this.fragment.getSharedContactOrGroup(this.type, shareUid, this.item, shareToken);
        }
    }

    /**
     * Loads each summary group's resources in the background and records contacts and groups, then
     * starts the NAB download on the main thread if any were found.
     */
    static class GetShareResourcesTask extends com.bridato.syncdrive.android.model.util.AsyncTask<Object, Void, Object> {
        boolean hasContacts = false;
        boolean hasGroups = false;
        String id;
        List<ResourceSummaryGroup> resourcesGroup;
        final CursorDataViewFragment fragment;

        public GetShareResourcesTask(CursorDataViewFragment fragment, Log log, String id, List<ResourceSummaryGroup> resourcesGroup) {
            super(log);
            this.fragment = fragment;
            this.id = id;
            this.resourcesGroup = resourcesGroup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            for (ResourceSummaryGroup resourceSummaryGroup : this.resourcesGroup) {
                List<ShareResourceDescriptionItem> shareResourceDescriptionItems = this.fragment.mDownloadHelper.getShareResources(this.id, resourceSummaryGroup);
                if (!(shareResourceDescriptionItems == null || shareResourceDescriptionItems.isEmpty())) {
                    // A group is checked for contacts before groups; groups of any other data
                    // class are skipped, and so are empty or null resource lists.
                    if (CsDtoBuilder.containsContacts(resourceSummaryGroup)) {
                        this.hasContacts = true;
                        for (ShareResourceDescriptionItem item : shareResourceDescriptionItems) {
                            this.fragment.recordContactResource(item);
                        }
                    } else if (CsDtoBuilder.containsGroups(resourceSummaryGroup)) {
                        this.hasGroups = true;
                        for (ShareResourceDescriptionItem item2 : shareResourceDescriptionItems) {
                            this.fragment.recordGroupResource(item2);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            Object[] args = {this.hasContacts, this.hasGroups, this.id};
            // id is the share's content token, so downloadSharedGroups may fetch a token for it
            // when something is not yet local.
            if (this.hasContacts || this.hasGroups) {
                this.fragment.downloadSharedGroups(this.hasContacts, this.hasGroups, this.id);
            }
        }
    }

    public static class ViewNabResultHandler implements NabResultHandler {
        ErrorDisplayer errorDisplayer;
        final CursorDataViewFragment fragment;

        public ViewNabResultHandler(CursorDataViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
            String type;
            // Every success closes the shared progress dialog and ends any open action mode before
            // looking at the action.
            this.fragment.mDialogFactory.dismissDialogOnUiThread(this.fragment.getActivity(), this.fragment.dialog);
            if (this.fragment.actionMode != null) {
                this.fragment.actionMode.finish();
            }
            // Opens the contact card or the group's contact list from the result's "type" and
            // "resource_guid"; a missing or null value opens nothing.
            if (action == NabActions.GET_SHARED_CONTACT_OR_GROUP) {
                if (!result.containsKey("type") || result.get("type") == null) {
                    type = null;
                } else {
                    type = (String) result.get("type");
                }
                if (type != null && type.equals("contacts")) {
                    if (result.containsKey("resource_guid") && result.get("resource_guid") != null) {
                        this.fragment.openContactCard((String) result.get("resource_guid"));
                    }
                } else if (type != null && type.equals("groups") && result.containsKey("resource_guid") && result.get("resource_guid") != null) {
                    this.fragment.openGroupContacts((String) result.get("resource_guid"), (String) result.get("resource_name"));
                }
            } else if (action == NabActions.DOWNLOAD_SHARED_CONTACTS) {
                this.fragment.mSynclistener.onRestoreComplete();
                clearLists();
            }
        }

        @Override
        public void onNabCallFail(NabException nabException) {
            // On failure the collections are emptied and the dialog closed before the error is
            // shown on the UI thread.
            clearLists();
            this.fragment.mDialogFactory.dismissDialogOnUiThread(this.fragment.getActivity(), this.fragment.dialog);
            this.errorDisplayer = this.fragment.mErrorDisplayFactory.newErrorDisplayer(this.fragment.getActivity());
            this.fragment.getActivity().runOnUiThread(new CursorDataViewFragment$ViewNabResultHandler$ShowErrorRunnable(this, nabException));
        }

        /**
         * The collections are emptied, not set to null, so the record methods keep adding to the
         * same objects.
         */
        private void clearLists() {
            if (this.fragment.contactsGetAndDownload != null) {
                this.fragment.contactsGetAndDownload.clear();
            }
            if (this.fragment.contactsDirectDownload != null) {
                this.fragment.contactsDirectDownload.clear();
            }
            if (this.fragment.groupsGetAndDownload != null) {
                this.fragment.groupsGetAndDownload.clear();
            }
            if (this.fragment.groupsDirectDownload != null) {
                this.fragment.groupsDirectDownload.clear();
            }
        }
    }

    /**
     * Holds the item, adapter and fragment weakly so a pending request keeps none of them alive.
     * On success, if all three still exist, the removal or viewed-flag branch runs and the adapter
     * is refreshed; the share service is started either way. Failures are ignored.
     */
    public static class ViewShareResultHandler implements ShareResultHandler {
        private final WeakReference<PagingAdapter<ShareDescriptionItem>> adapterRef;
        private final WeakReference<CursorDataViewFragment<?>> fragmentRef;
        private final WeakReference<ShareDescriptionItem> itemRef;
        private final boolean removeFromAdapter;
        private final ShareStateManager stateManager;
        private final boolean viewed;

        public ViewShareResultHandler(ShareStateManager stateManager, ShareDescriptionItem item, PagingAdapter<ShareDescriptionItem> adapter, CursorDataViewFragment<?> fragment, boolean viewed, boolean removeFromAdapter) {
            this.stateManager = stateManager;
            this.itemRef = new WeakReference<>(item);
            this.adapterRef = new WeakReference<>(adapter);
            this.fragmentRef = new WeakReference<>(fragment);
            this.viewed = viewed;
            this.removeFromAdapter = removeFromAdapter;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(ShareRequestResult result) {
            ShareDescriptionItem item = this.itemRef.get();
            PagingAdapter<ShareDescriptionItem> adapter = this.adapterRef.get();
            CursorDataViewFragment<?> fragment = this.fragmentRef.get();
            if (!(item == null || adapter == null || fragment == null)) {
                if (this.removeFromAdapter) {
                    adapter.indexOfItem(item);
                } else {
                    // Sets the flag given at construction; markShareViewed always passes true.
                    item.setViewedSinceShareLastModified(this.viewed);
                }
                adapter.refresh();
            }
            this.stateManager.startShareService();
        }

        @Override
        public void onFail(ShareModelException e) {
        }
    }

    /**
     * RecyclerView adapter for the "SHARE" list in mode 2. It builds cover view holders sharing
     * the fragment's multiSelector, binds each share through the cursor adapter's
     * ShareVisitorImpl, and watches the cursor adapter through a data-set observer.
     */
    static class PublicLinksAdapter extends RecycleCursorDescriptionAdapter {
        private final CursorDescriptionItemAdapter itemAdapter2;
        final CursorDataViewFragment fragment;

        public PublicLinksAdapter(CursorDataViewFragment cursorDataViewFragment, CursorDescriptionItemAdapter adapter2) {
            super(cursorDataViewFragment.recyclerView, adapter2, cursorDataViewFragment);
            this.fragment = cursorDataViewFragment;
            this.itemAdapter2 = adapter2;
            adapter2.registerDataSetObserver(new CursorDataViewFragment$PublicLinksAdapter$DataChangeObserver(this, cursorDataViewFragment));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return GroupspaceCoverViewHolder.create(this.fragment.getContext(), this.fragment.mLog, parent, this.fragment.multiSelector).setOnItemClickListener(new CursorDataViewFragment$PublicLinksAdapter$CoverItemClickListener(this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupspaceCoverViewHolder groupspaceHolder = (GroupspaceCoverViewHolder) holder;
            // Rows are read through the superclass's itemAdapter, while binding uses the visitor
            // of the adapter passed in.
            AbstractCursorDescriptionItem item = (AbstractCursorDescriptionItem) this.itemAdapter.getItemAt(position);
            ShareVisitorImpl visitor = (ShareVisitorImpl) this.itemAdapter2.shareVisitor;
            if (item instanceof ShareDescriptionItem) {
                ShareDescriptionItem shareItem = (ShareDescriptionItem) item;
                visitor.bindGroupspaceCover(shareItem, groupspaceHolder);
                groupspaceHolder.setActionClickListener(new CursorDataViewFragment$PublicLinksAdapter$ActionClickListener(this, shareItem));
                // Every bind of a share calls markShareViewed. Its filters stop repeat requests
                // once the viewed flag is set, or for shares hasValidOwner treats as owned.
                this.fragment.markShareViewed((ShareDescriptionItem) item, true);
            }
        }

        @Override
        public final void refresh() {
            // Refreshes this adapter and also notifies the wrapped cursor adapter, so both views
            // of the data stay in step.
            super.refresh();
            this.itemAdapter2.notifyDataSetChanged();
        }
    }
}
