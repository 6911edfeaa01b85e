/*
 * Lists the user's groupspaces in a pull-to-refresh RecyclerView and offers a file search across
 * them in a second RecyclerView that takes the list's place while results are shown. Loading runs
 * through CloudSdkHelper in two steps: startGroupspaceLoad first shows the list the SDK already
 * holds via fetchGroupspaces, then starts a browse operation whose key stays in
 * pendingOperationKey so a later refresh or onDestroy can reuse or cancel it, and each loaded page
 * triggers another fetch. A long click starts an action mode on a SingleSelector whose callback
 * shows the hY, lz or hC actions depending on ownership of the selection, and ending it re-enables
 * the swipe gesture only when the list is at its top. Submitting a query sets searchActive, hides
 * the list and searches files inside the loaded groupspaces; tapping a file result downloads it
 * and opens it with a viewer. The IPDItemList fields are closed when they are replaced and in
 * onDestroy.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SingleSelector;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupSpaceSearchAdapter;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceCoverViewHolder;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspacesAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceCreateActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.views.PageChangeListener;
import com.bridato.syncdrive.android.ui.gui.views.StatesRecyclerAdapterWrapper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Acts as its own listener for pager page changes, pull-to-refresh, search-box submits and
 * groupspace item clicks; the pager registration happens in onAttach only when the host activity
 * is a PageChangeListener.
 */
public class GroupspaceListFragment extends AbstractBaseFragment implements
        ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, GroupspacesAdapter.OnItemClickListener {
    @Inject
    InstrumentationManager mInstrumentationManager;
    @Inject
    PackageNameHelper mPackageNameHelper;
    /**
     * One helper instance serves every SDK call made here, including the cancel of a pending
     * browse in onDestroy.
     */
    protected final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
    /**
     * Groupspace list currently shown by adapter; it is also the collection passed to
     * searchFilesInGroupspaces, so a search needs it loaded first. It is closed when a different
     * list replaces it and in onDestroy.
     */
    protected IPDItemList groupspaceItems;
    /**
     * Result list shown by searchAdapter; closed when a new successful search page replaces it and
     * in onDestroy.
     */
    protected IPDItemList searchItems;
    /**
     * Told loading true when the action mode starts and false when it ends; it may be null, so
     * every call is guarded.
     */
    protected FragmentStatusListener statusListener;
    RecyclerView listView;
    RecyclerView searchResultsView;
    SwipeRefreshLayout swipeRefreshLayout;
    GroupspacesAdapter adapter;
    GroupSpaceSearchAdapter searchAdapter;
    AppCompatActivity activity;
    StaggeredGridLayoutManager layoutManager;
    /**
     * Replaced in onActivityCreated by a fresh SingleSelector that is handed to both the adapter
     * and actionModeCallback, so the selection the adapter records is the one the callback reads.
     */
    MultiSelector multiSelector = new SingleSelector();
    /**
     * Key returned by browseGroupspaces for the running browse; null means none is pending. It is
     * cleared when the browse fails, reaches its last page, or is cancelled.
     */
    String pendingOperationKey;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; item clicks and long
     * clicks test it to tell selection mode from normal browsing.
     */
    ActionMode actionMode;
    /**
     * Trimmed text of the last accepted query; performSearch appends a wildcard to it.
     */
    String searchQuery = "";
    /**
     * True from an accepted query submit until the search view collapses, the menu is rebuilt or
     * the pager page changes; while true onRefresh only stops the spinner, and a late list load in
     * performSearch is dropped.
     */
    final AtomicBoolean searchActive = new AtomicBoolean();
    /**
     * Drops further taps on search results while one download runs; cleared on success, on error,
     * and at once when the tapped item is not a file.
     */
    final AtomicBoolean downloadInProgress = new AtomicBoolean();
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Adapter position to restore after returning from GroupspaceManageActivity; -1 means no
     * restore. fetchGroupspaces scrolls to it and then resets it to -1.
     */
    int scrollPosition;
    /**
     * Time of the last manual refresh or browse progress, read by the spinner watchdog posted in
     * onRefresh.
     */
    long lastRefreshTime;
    private PageChangeListener pageChangeListener;

    /**
     * Drives the contextual action bar for the selection; while it is active pull-to-refresh is
     * disabled so a swipe cannot reload the list under the selection.
     */
    final ModalMultiSelectorCallback actionModeCallback = new ModalMultiSelectorCallback(
            multiSelector) {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            activity.getMenuInflater().inflate(R.menu.M, menu);
            // Kept so item clicks can invalidate the mode and finishActionMode can end it.
            actionMode = mode;
            swipeRefreshLayout.setEnabled(false);
            if (statusListener != null) {
                statusListener.onLoadingChanged(true);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean processed = false;
            int id = item.getItemId();
            // hY acts only with a selection: it stores the first selected position in
            // scrollPosition so the list can return there, and opens GroupspaceManageActivity with
            // request code 2, which onActivityResult answers with a full refresh.
            if (id == R.id.hY) {
                if (multiSelector.getSelectedPositions().size() > 0) {
                    scrollPosition = multiSelector.getSelectedPositions().get(0);
                    startActivityForResult(
                            GroupspaceManageActivity.createIntent(activity,
                                    (IPDGroupspaceItem) adapter.getItems().getItem(scrollPosition)),
                            2);
                    // The mode is ended and the selection cleared right away, before the started
                    // activity returns.
                    finishActionMode();
                    multiSelector.clearSelections();
                    processed = true;
                }
            } else if (id == R.id.lz || id == R.id.hC) {
                final List<Integer> selected = multiSelector.getSelectedPositions();
                final boolean delete = id == R.id.lz;
                // pendingCount counts requests still outstanding and failedCount the errors;
                // whichever callback brings pendingCount to zero reports failures and reloads.
                // Example: two positions selected and one fails: pendingCount rises to 2, drops to
                // 1 and then 0, failedCount ends at 1, so one plural toast with 1 is shown and
                // onRefresh runs once.
                final AtomicInteger pendingCount = new AtomicInteger(0);
                final AtomicInteger failedCount = new AtomicInteger(0);
                new AlertDialog.Builder(activity).setTitle(delete ? R.string.hL : R.string.hy)
                        .setMessage(delete ? R.string.hM : R.string.hz)
                        .setNegativeButton(R.string.cj, null)
                        .setPositiveButton(R.string.oc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActionMode();
                                for (int idx : selected) {
                                    // Negative positions are skipped and issue no request.
                                    if (idx >= 0) {
                                        setRefreshing(true);
                                        IPDGroupspaceKey key = adapter.getGroupspaceItem(idx)
                                                .getKey();
                                        pendingCount.incrementAndGet();
                                        cloudSdkHelper.deleteGroupspace(key,
                                                new CloudSdkHelper.SDKListenerGroupspace() {

                                            @Override
                                            public final void onSuccess(
                                                    IPDGroupspaceItem item) {
                                                handleResult(item);
                                            }

                                            // Shared by both outcomes; a null item means onError
                                            // already counted the failure, so only the per-item
                                            // success toast is skipped.
                                            private void handleResult(IPDGroupspaceItem item) {
                                                if (item != null) {
                                                    if (delete) {
                                                        mInstrumentationManager.
                                                                sendAction("GroupSpaceDeleted");
                                                        Toast.makeText(
                                                                GroupspaceListFragment.this.getContext(),
                                                                R.string.in, Toast.LENGTH_SHORT).
                                                                show();
                                                    } else {
                                                        mInstrumentationManager.
                                                                sendAction("GroupSpaceLeave");
                                                        Toast.makeText(
                                                                GroupspaceListFragment.this.getContext(),
                                                                R.string.ie, Toast.LENGTH_SHORT).
                                                                show();
                                                    }
                                                }
                                                // Only the call that brings the counter to zero
                                                // finishes the batch, so the summary toast and the
                                                // reload happen once per confirmation.
                                                if (pendingCount.decrementAndGet() == 0) {
                                                    int failCount = failedCount.get();
                                                    if (failCount > 0) {
                                                        Toast.makeText(activity,
                                                                getResources().getQuantityString(
                                                                        R.plurals.a, failCount,
                                                                        failCount),
                                                                Toast.
                                                                        LENGTH_LONG).
                                                                show();
                                                    }
                                                    setRefreshing(false);
                                                    // Reloads so groupspaces that were deleted or left
                                                    // drop out of the list.
                                                    onRefresh();
                                                }
                                            }

                                            @Override
                                            public final void onError(
                                                    PDStorageManagerException e) {
                                                // Counted before handleResult so the final zero
                                                // check already sees this failure.
                                                failedCount.incrementAndGet();
                                                handleResult(null);
                                            }
                                        });
                                    }
                                }
                            }
                        }).show();
                // Reported as handled as soon as the dialog is shown; the requests start only when
                // the positive button is pressed.
                processed = true;
            }
            return processed;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Reset the menu items
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            // Then, select only the items that actually make sense for the selection
            List<Integer> selected = multiSelector.getSelectedPositions();
            // With nothing selected every action stays hidden after the reset above.
            if (!selected.isEmpty()) {
                boolean deleteVisible = false;
                boolean leaveVisible = false;
                for (Integer idx : selected) {
                    if (idx >= 0) {
                        IPDGroupspaceItem groupspaceItem = adapter.getGroupspaceItem(idx);
                        // Ownership decides the action: owned groupspaces offer lz, the others hC.
                        if (groupspaceItem.isOwner()) {
                            deleteVisible = true;
                        } else {
                            leaveVisible = true;
                        }
                    }
                }
                // hY needs exactly one selected position that is owned. Example: one owned item
                // shows hY and lz; one owned plus one not owned sets both flags, so neither lz nor
                // hC is shown.
                if (selected.size() == 1 && deleteVisible) {
                    menu.findItem(R.id.hY).setVisible(true);
                }
                if (deleteVisible && !leaveVisible) {
                    menu.findItem(R.id.lz).setVisible(true);
                } else if (!deleteVisible && leaveVisible) {
                    menu.findItem(R.id.hC).setVisible(true);
                }
            }
            return super.onPrepareActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            actionMode = null;
            // findFirstVisibleItemPositions fills one slot per span and the smallest entry is the
            // topmost visible position; pull-to-refresh comes back only at position 0, the same
            // rule the scroll listener applies.
            int[] firstVisibleInts = new int[layoutManager.getSpanCount()];
            int firstVisiblePosition = Collections.min(Arrays.asList(ArrayUtils.toObject(
                    layoutManager.findFirstVisibleItemPositions(firstVisibleInts))));
            if (firstVisiblePosition == 0) {
                swipeRefreshLayout.setEnabled(true);
            }
            if (statusListener != null) {
                statusListener.onLoadingChanged(false);
            }
            // Selection is cleared and selecting switched off so the selector is back in its
            // normal state for the next tap.
            multiSelector.clearSelections();
            multiSelector.setSelectable(false);
            // Posted so the holders are refreshed after the current work on the UI thread, once
            // the mode has been torn down.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    multiSelector.refreshAllHolders();
                }
            });
        }
    };
    /**
     * Stops the spinner whenever a list-retrieved broadcast arrives; it is registered in onCreate
     * and unregistered in onDestroy, so it stays live while the fragment is off screen too.
     */
    final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
        // LocalBroadcastManager register receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("com.bridato.syncdrive.android.groupspace.ACTION_GS_LIST_RETRIEVED"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        this.activity = (AppCompatActivity) activity;
        // Registering with the host pager lets onPageSelected clear search state when the user
        // moves to another page; onDetach removes the registration.
        if (this.activity instanceof PageChangeListener) {
            pageChangeListener = (PageChangeListener) this.activity;
            pageChangeListener.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (pageChangeListener != null) {
            pageChangeListener.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The spinner is stopped when the fragment leaves the screen; a running browse operation
        // is not cancelled here.
        setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        unregisterLocalBroadcastManagerReceiverSafely(getActivity(), refreshReceiver);
        // A browse still pending is cancelled so its callbacks stop once the fragment is
        // destroyed.
        if (!TextUtils.isEmpty(pendingOperationKey)) {
            cloudSdkHelper.cancelOperation(null, pendingOperationKey, EDataClassKey.GROUPSPACE);
            pendingOperationKey = null;
        }
        // The adapters drop their items before the lists behind them are closed.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (searchAdapter != null) {
            searchAdapter.clearItems();
        }
        if (groupspaceItems != null) {
            groupspaceItems.close();
        }
        if (searchItems != null) {
            searchItems.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and adds the search and iY items.
        setHasOptionsMenu(true);
        // The SwipeRefreshLayout is the root view and holds both RecyclerViews; inflating with a
        // null parent gives it no layout params from the container.
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.bz, null);
        listView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.gw);
        // Any touch on the list collapses an expanded search view; returning false lets the touch
        // reach the items as usual.
        listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                collapseSearchView();
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        searchResultsView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.lS);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);

        // Keeps pull-to-refresh enabled only when the list is at its very top, so a downward swipe
        // in the middle of the list scrolls instead of refreshing.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only toggle pull-to-refresh while not in selection mode
                if (!actionModeCallback.getMultiSelector().isSelectable()) {
                    int[] firstVisibleInts = new int[layoutManager.getSpanCount()];
                    int firstVisiblePosition = Collections.min(Arrays.asList(ArrayUtils.toObject(
                            layoutManager.findFirstVisibleItemPositions(firstVisibleInts))));
                    // top is the first child's top edge; a negative value means that child is
                    // partly scrolled off. Example: first position 0 with top -20 keeps refresh
                    // off, position 0 with top 0 turns it on. With no children top counts as 0 and
                    // the position check alone decides.
                    int top = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 :
                            recyclerView.getChildAt(0).getTop();
                    swipeRefreshLayout.setEnabled(top >= 0 &&
                            firstVisiblePosition == 0);
                }
            }
        });
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A blocking, non-cancelable progress dialog covers the first load; fetchGroupspaces
        // dismisses it on its first list callback, whatever the error code.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.ho));
        dialog.setCancelable(false);
        dialog.show();

        // A fresh selector shared by the adapter and the action mode callback, so both work on the
        // same selection.
        multiSelector = new SingleSelector();
        actionModeCallback.setMultiSelector(multiSelector);

        adapter = new GroupspacesAdapter(activity, mPackageNameHelper, multiSelector);
        adapter.setOnItemClickListener(this);
        // The wrapper's empty view holder gets a click handler on its by view that opens
        // GroupspaceCreateActivity.
        StatesRecyclerAdapterWrapper groupspaceWrapper =
                new StatesRecyclerAdapterWrapper(adapter, 0, R.layout.aZ, 0) {
                    @Override
                    protected final void onBindEmptyViewHolder(
                            RecyclerView.ViewHolder holder, int position) {
                        super.onBindEmptyViewHolder(holder, position);
                        holder.itemView.findViewById(R.id.by).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                openCreateGroupspace();
                            }
                        });
                    }
                };
        listView.setAdapter(groupspaceWrapper);

        // One vertical span, so the staggered grid behaves as a plain list; GAP_HANDLING_NONE
        // stops the manager from moving items to close gaps.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.setLayoutManager(layoutManager);

        // The search results use their own layout manager with the same settings, since a layout
        // manager belongs to a single RecyclerView.
        StaggeredGridLayoutManager searchLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        searchLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        searchResultsView.setLayoutManager(searchLayoutManager);


        searchAdapter = new GroupSpaceSearchAdapter(getActivity(), mPackageNameHelper);

        final StatesRecyclerAdapterWrapper wrapper =
                new StatesRecyclerAdapterWrapper(searchAdapter, 0, R.layout.bp, 0);

        searchResultsView.setAdapter(wrapper);
        searchResultsView.setVisibility(View.GONE);
        // Taps on search results go through RecyclerItemClickListener; a tap is acted on only
        // while the wrapper reports state 0 and no download is running.
        searchResultsView.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {

                    public final void onItemClick(final int position) {

                        if ((wrapper.getState() == 0) &&
                                !downloadInProgress.get()) {
                            // Set before the item type is checked, so each branch has to clear it;
                            // the non-file branch does so at once.
                            downloadInProgress.set(true);
                            final IPDItem item =
                                    searchAdapter.getItems().getItem(position);
                            if (item.getKey().getType() == EPDItemType.FILE) {
                                // download file
                                IPDFileItem fileItem = (IPDFileItem) item;
                                final ProgressDialog dialog = new ProgressDialog(activity);
                                dialog.setIndeterminate(true);
                                dialog.setMessage(getString(R.string.ho));
                                dialog.setCancelable(false);
                                dialog.show();
                                // The download arrives as a local File; the dialog is dismissed
                                // only while getActivity() is non-null.
                                cloudSdkHelper.downloadFile(fileItem.getRepositoryKey(),fileItem.getKey(), new CloudSdkHelper.
                                        SDKListenerUploadDownload() {

                                    @Override
                                    public void onProgress(long size, long max) {
                                    }

                                    @Override
                                    public void onSuccess(File result) {
                                        String fileName = result.getName();
                                        String fileExt = FilenameUtils.
                                                getExtension(fileName);
                                        // When the extension has no known MIME type, the generic
                                        // type "*/*" is used as the intent type.
                                        String mimeType = MimeTypeMap.getSingleton()
                                                .getMimeTypeFromExtension(fileExt);
                                        if (mimeType == null) {
                                            mimeType = "*/*";
                                        }
                                        // ACTION_VIEW with a file Uri hands the download to
                                        // another app; startActivity is skipped when the fragment
                                        // is no longer added, and ActivityNotFoundException ends
                                        // the tap without any message.
                                        Intent openIntent = new Intent();
                                        openIntent.setAction(android.content.Intent.ACTION_VIEW);
                                        openIntent.setDataAndType(Uri.fromFile(result), mimeType);
                                        if (dialog != null && dialog.isShowing()) {
                                            if (getActivity() != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                        // Cleared before the viewer is started, so another result
                                        // can be tapped even if opening the file fails.
                                        downloadInProgress.set(false);
                                        try {
                                            if (isAdded()) {
                                                startActivity(openIntent);
                                            }
                                        } catch (ActivityNotFoundException exp) {
                                            // no application can open this file
                                        }
                                    }

                                    @Override
                                    public void onError(PDStorageManagerException e) {
                                        if (dialog != null && dialog.isShowing() &&
                                                getActivity() != null) {
                                            dialog.dismiss();
                                        }
                                        // Cleared on failure as well, so the user can tap the
                                        // result again.
                                        downloadInProgress.set(false);
                                        Toast.makeText(activity,
                                                "Error",
                                                Toast.
                                                        LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                downloadInProgress.set(false);
                            }
                        }
                    }
                }));

        // Starts the first load with the blocking dialog; passing a dialog also skips the
        // running-operation check at the end of startGroupspaceLoad.
        startGroupspaceLoad(dialog);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.R, menu);
        searchMenuItem = menu.findItem(R.id.lQ);
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager =
                (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // The searchable info is taken from the app's launcher activity; because onQueryTextSubmit
        // always returns true, SearchView does not send its own search intent and submits are
        // handled in this fragment.
        ComponentName cn = activity.getPackageManager().getLaunchIntentForPackage(
                activity.getPackageName()).resolveActivity(activity.getPackageManager());
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        searchView.setQueryHint(activity.getString(R.string.hP));
        // Integer.MAX_VALUE lets the expanded search view take the full action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        final View boxView = searchView.findViewById(R.id.lR);
        searchView.setBackgroundResource(R.drawable.an);
        final ActionBar supportActionBar = activity.getSupportActionBar();
        // Each menu rebuild resets search: results cleared, query emptied, list shown again and
        // searchActive false.
        if (searchAdapter != null) {
            searchAdapter.setItems((IPDItemList) null);
        }
        searchQuery = "";
        setSearchMode(false);
        searchActive.set(false);
        // Close search box when clicking anywhere outside of it
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                collapseSearchView();
                return false;
            }
        });
        // Listen for open/close operations
        // (MenuItemCompat is part of v4 support)
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    // Expanding the search view disables pull-to-refresh, stops the spinner, shows
                    // the list, hides the iY item and swaps the action bar background; returning
                    // true lets the expansion go ahead.
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        swipeRefreshLayout.setEnabled(false);
                        setRefreshing(false);
                        setSearchMode(false);
                        menu.findItem(R.id.iY).setVisible(false);
                        supportActionBar.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.ao));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Collapsing undoes the expansion: refresh returns only when the list is
                        // at position 0, results are dropped, iY is shown again and searchActive
                        // goes false so onRefresh reloads once more.
                        int[] firstVisibleInts = new int[layoutManager.getSpanCount()];
                        int firstVisiblePosition = Collections.min(Arrays.asList(
                                ArrayUtils.toObject(
                                        layoutManager.findFirstVisibleItemPositions(
                                                firstVisibleInts))));
                        if (firstVisiblePosition == 0) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        searchAdapter.setItems((IPDItemList) null);
                        menu.findItem(R.id.iY).setVisible(true);
                        searchQuery = "";
                        setSearchMode(false);
                        searchActive.set(false);
                        supportActionBar.setBackgroundDrawable(
                                new ColorDrawable(getResources().getColor(R.color.b)));
                        return true;
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        if (id == R.id.iY) {
            openCreateGroupspace();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Request code 1 makes onActivityResult re-read the list on return, whatever the result code.
     */
    final void openCreateGroupspace() {
        startActivityForResult(new Intent(activity, GroupspaceCreateActivity.class), 1);
    }

    /**
     * Does nothing when no mode is active; finishing runs onDestroyActionMode, which clears the
     * selection and restores pull-to-refresh.
     */
    final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Code 1, used by the create and browse screens, only re-reads the list; code 2, used by the
     * manage screen, runs a full refresh. On RESULT_OK from code 2 the list scrolls to
     * scrollPosition at once and again when fetchGroupspaces answers; any other result sets it to
     * -1 so no scroll happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            fetchGroupspaces(null);
        } else if (requestCode == 2) {
            onRefresh();
            if (resultCode == Activity.RESULT_OK) {
                if (scrollPosition != -1) {
                    layoutManager.scrollToPosition(scrollPosition);
                }
            } else {
                scrollPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the groupspace list the SDK already holds, without browsing, and installs its current
     * page in the adapter. An exception from dismissing the dialog is ignored, and a non-zero
     * error code leaves the shown list unchanged.
     */
    private void fetchGroupspaces(final ProgressDialog dialog) {
        cloudSdkHelper.listGroupspaces(null, new CloudSdkHelper.SDKListenerList() {
            @Override
            public final void onListLoaded(int errorCode, IPaginatedList paginatedList) {
                if (getActivity() != null && dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception exp) {
                        // ignored
                    }
                }
                // A pending restore is applied once and then cleared, so later loads keep the
                // user's scroll position.
                if (scrollPosition != -1) {
                    layoutManager.scrollToPosition(scrollPosition);
                    scrollPosition = -1;
                }
                if (errorCode == 0 && adapter != null) {
                    // The old list is closed only when a different list arrives, and the adapter
                    // is given null first so it never holds a closed list.
                    if (groupspaceItems != null && !groupspaceItems.equals(paginatedList.getCurrentPage().getItems())) {
                        adapter.setItems((IPDItemList) null);
                        groupspaceItems.close();
                    }
                    groupspaceItems = paginatedList.getCurrentPage().getItems();
                    adapter.setItems(groupspaceItems);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onPageLoaded(int errorCode, int rangeStart, int lastItemId, IPage page) {
            }

            @Override
            public final void onRangeChanged(int rangeStart, int lastItemId) {
            }
        });
    }

    /**
     * Outside selection mode a tap opens GroupspaceBrowsingActivity with the name, owner flag and
     * key, using request code 1 so the list is re-read on return; in selection mode the tap only
     * re-evaluates the action menu.
     */
    @Override
    public final void onItemClick(GroupspaceCoverViewHolder groupspaceViewHolder, IPDItem item) {
        if (actionMode == null) {
            IPDGroupspaceItem groupspaceItem = (IPDGroupspaceItem) item;
            startActivityForResult(GroupspaceBrowsingActivity.createIntent(activity,
                    groupspaceItem.getName(), groupspaceItem.isOwner(),
                    groupspaceItem.getKey()), 1);
        } else {
            actionMode.invalidate();
        }
    }

    /**
     * Starts the action mode when none is active and returns true; while a mode is already active
     * it returns false and starts nothing.
     */
    @Override
    public final boolean isLongClickEnabled() {
        boolean started;
        if (actionMode == null) {
            activity.startSupportActionMode(actionModeCallback);
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * invalidate makes the action mode run onPrepareActionMode again, so the visible actions
     * follow the new selection.
     */
    @Override
    public final void onSelectionChanged() {
        actionMode.invalidate();
    }

    @Override
    public void onRefresh() {
        // Manual refresh
        if(searchActive.get()) {
            // Search is on so set Refresh to false and cancel an operation if needed
            // and just return
            setRefreshing(false);
            // Cancelling here frees the browse so the next refresh after search can start a new
            // one.
            if (!TextUtils.isEmpty(pendingOperationKey)) {
                cloudSdkHelper.cancelOperation(null,
                        pendingOperationKey, EDataClassKey.GROUPSPACE);
                pendingOperationKey = null;
            }
        } else {
            // Recorded before the load so the watchdog measures from this refresh.
            lastRefreshTime = System.currentTimeMillis();
            startGroupspaceLoad((ProgressDialog) null);
            // Watchdog for the pull-to-refresh spinner. The first check, 60000 ms after the
            // refresh, turns the spinner off if it is no longer spinning or the layout is not shown.
            // Otherwise it turns it off once more than 60000 ms have passed since lastRefreshTime,
            // or checks again in another 60000 ms. onRangeChanged moves lastRefreshTime forward.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: refresh at 0 s and onRangeChanged at 50 s; the check at 60 s sees
                    // 10 s elapsed and reschedules, the check at 120 s sees 70 s and stops the
                    // spinner unless more progress arrived.
                    if (!swipeRefreshLayout.isRefreshing() || !swipeRefreshLayout.isShown()) {
                        setRefreshing(false);
                    } else if (System.currentTimeMillis() - lastRefreshTime > 60000) {
                        setRefreshing(false);
                    } else {
                        swipeRefreshLayout.postDelayed(this, 60000);
                    }
                }
            }, 60000);
        }
    }

    private void startGroupspaceLoad(ProgressDialog dialog) {
        // Cancel a pending operation that is no longer running
        if (pendingOperationKey != null) {
            // Only the operation whose id equals pendingOperationKey is handled, and execute
            // returns true for it. If it is ONGOING or RESUMED the key is kept and no second
            // browse starts; in any other state it is cancelled and the key cleared so a new
            // browse starts below.
            CloudSdkHelper.forEachPendingOperation(EDataClassKey.GROUPSPACE, new CloudSdkHelper.PendingOperationRunnable() {
                @Override
                public final boolean execute(IPDStorageManager storageManager, IPDOperation operation) {
                    boolean cancelled = false;
                    if (pendingOperationKey.equals(operation.getId())) {
                        if (EPDOperationState.ONGOING.equals(operation.getState()) ||
                                EPDOperationState.RESUMED.equals(operation.getState())) {
                            // operation already running
                        } else {
                            storageManager.cancel(pendingOperationKey);
                            pendingOperationKey = null;
                        }
                        cancelled = true;
                    }
                    return cancelled;
                }
            });
        }
        // Start a new browse operation if none is pending
        if (pendingOperationKey == null) {
            // Load the current list first
            fetchGroupspaces(dialog);
            // The returned key is stored so later refreshes and onDestroy can find or cancel this
            // browse.
            pendingOperationKey = cloudSdkHelper.browseGroupspaces(null,
                    new CloudSdkHelper.SDKListenerList() {
                @Override
                public final void onListLoaded(int errorCode, IPaginatedList items) {
                    final boolean success = errorCode == 0;
                    // The browse counts as finished when it fails or the current page index is at
                    // least the page count. Example: index 3 of 3 pages ends it; index 2 of 3
                    // keeps the key so a refresh in between reuses this browse.
                    final boolean lastPage = items != null && items.getCurrentPage().getIndex() >=
                            items.getNumberOfPages();
                    if (!success || lastPage) {
                        pendingOperationKey = null;
                        setRefreshing(false);
                        // The final re-read happens only while the fragment is visible.
                        if (isVisible()) {
                            fetchGroupspaces(null);
                        }
                    }
                    // Browse page items are closed right away; the list on screen always comes
                    // from fetchGroupspaces.
                    CloudSdkHelper.closePageItems(items);
                }

                @Override
                public final void onPageLoaded(int errorCode, int rangeStart, int lastItemId, IPage page) {
                    // Each successful page re-reads the list while visible, so new groupspaces
                    // appear before paging ends; an error stops the spinner.
                    if (isVisible() && errorCode == 0 &&
                            page != null) {
                        fetchGroupspaces(null);
                    }
                    if (errorCode != 0) {
                        setRefreshing(false);
                    }
                }

                @Override
                public final void onRangeChanged(int rangeStart, int lastItemId) {
                    // Progress moves lastRefreshTime forward so the watchdog keeps the spinner
                    // running.
                    lastRefreshTime = System.currentTimeMillis();
                }
            });

            // A null key after the call means browseGroupspaces started nothing; for refreshes
            // without a dialog the spinner then follows whether any RETRIEVECONTENTLIST operation
            // is already ONGOING or RESUMED.
            if (pendingOperationKey == null && dialog == null) {
                // Check whether a list retrieval is already running
                final AtomicBoolean running = new AtomicBoolean(false);
                CloudSdkHelper.forEachPendingOperation(
                        EDataClassKey.GROUPSPACE, new CloudSdkHelper.PendingOperationRunnable() {
                            @Override
                            public final boolean execute(IPDStorageManager storageManager, IPDOperation operation) {
                                boolean processed = false;
                                if (EPDOperationType.RETRIEVECONTENTLIST.equals(operation.getType()) &&
                                        (EPDOperationState.ONGOING.equals(operation.getState()) ||
                                                EPDOperationState.RESUMED.equals(operation.getState()))) {
                                    running.set(true);
                                    processed = true;
                                }
                                return processed;
                            }
                        });
                setRefreshing(running.get());
            }
        }
    }

    /**
     * Null-checked so lifecycle methods and SDK callbacks can call it before the view has been
     * created.
     */
    private void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Stored for the action mode callback, which reports loading true on start and false on end.
     */
    public final void setStatusListener(FragmentStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries shorter than 3 characters open WarningActivity, its message formatted with the
        // minimum 3, instead of searching. Example: "ab" shows the warning; " abc " has length 5,
        // passes, and is trimmed to "abc".
        if (query != null && query.length() < 3) {
            // At least 3 characters are required to be typed for searching
            Bundle bundle = new Bundle();
            bundle.putInt("TITLE", R.string.rx);
            bundle.putString("HEAD_FULL", getString(R.string.rw, 3));
            Intent intent = new Intent(getActivity(), WarningActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            mInstrumentationManager.sendAction("SearchGroupSpace");
            searchQuery = query.trim();
            // From here on onRefresh stops reloading and pull-to-refresh stays off until search
            // ends.
            searchActive.set(true);
            swipeRefreshLayout.setEnabled(false);

            Activity activity = getActivity();
            if (activity != null && getView() != null) {
                // The keyboard is hidden only while an activity and the fragment view both exist.
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
            }
            performSearch();
        }
        // Always true, so SearchView treats every submit as handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView itself; searching waits for a submit.
        return false;
    }

    public final void performSearch() {
        // With no groupspace list yet, it lists groupspaces, stores the list and calls itself
        // again, which then takes the search branch; the late list is dropped if search ended
        // meanwhile.
        if (groupspaceItems == null) {
            // load the groupspaces first, then search in them
            cloudSdkHelper.listGroupspaces(null,
                    new CloudSdkHelper.SDKListenerList() {
                        @Override
                        public final void onListLoaded(int errorCode, IPaginatedList paginatedList) {
                            if (searchActive.get()) {
                                setGroupspaceItems(paginatedList.getCurrentPage().getItems());
                                performSearch();
                            }
                        }

                        @Override
                        public final void onPageLoaded(int errorCode, int rangeStart, int lastItemId, IPage page) {
                            //no-op
                        }

                        @Override
                        public final void onRangeChanged(int rangeStart, int lastItemId) {
                            //no-op
                        }
                    });
        } else {
            // Example: query "plan" gives name:plan* AND file:true AND dataType:File, a prefix
            // match on names, sent with versionCreated DESC as the order and with groupspaceItems.
            String name = searchQuery + "*";
            String query =
                    "name:" + name + " " + "AND " + "file:true " + "AND " + "dataType:File";
            // The same map object is given to the search call and later to searchAdapter.
            final HashMap<String, String> searchParams = new HashMap<String, String>();
            cloudSdkHelper.searchFilesInGroupspaces(query, " versionCreated DESC",
                    groupspaceItems, searchParams, new CloudSdkHelper.SDKListenerList() {
                        @Override
                        public final void onListLoaded(int errorCode, IPaginatedList paginatedList) {
                            // The previous result list is closed only when a successful page
                            // replaces it.
                            if (errorCode == 0) {
                                IPage page = paginatedList.getCurrentPage();
                                if (page != null) {
                                    if (searchItems != null) {
                                        searchItems.close();
                                    }
                                    searchItems = null;
                                    // A non-empty page becomes the new searchItems; notifying the
                                    // adapter and scrolling to the top are posted 500 ms later,
                                    // and any exception in this step is ignored.
                                    if (page.getItems() != null &&
                                                    page.getItems().getCount() >
                                                            0) {

                                        try {
                                            searchItems = paginatedList.getCurrentPage().getItems();
                                            searchAdapter.setItems(searchItems);
                                            searchAdapter.setSearchParams(searchParams);
                                            searchResultsView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    searchAdapter.notifyDataSetChanged();
                                                    searchResultsView.scrollToPosition(0);
                                                }
                                            }, 500);
                                        } catch (Exception ex) {
                                            // ignored
                                        }

                                    } else {
                                        // An empty page leaves searchItems null, so the adapter is
                                        // given null and shows no results.
                                        searchAdapter.setItems(searchItems);
                                        searchAdapter.notifyDataSetChanged();
                                    }

                                }
                                // The results view is shown on every successful callback, empty or
                                // not; a failed search leaves the current view as it is.
                                setSearchMode(true);
                            }
                        }

                        @Override
                        public final void onPageLoaded(int errorCode, int rangeStart, int lastItemId, IPage page) {

                        }

                        @Override
                        public final void onRangeChanged(int rangeStart, int lastItemId) {

                        }
                    });
        }
    }

    /**
     * Swaps the visibility of the two lists; the parameter hides the searchActive field and does
     * not change it, so callers set that flag themselves.
     */
    public final void setSearchMode(boolean searchActive) {
        if (searchActive) {
            searchResultsView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            searchResultsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void onPageSelected(int position) {
        // clear the search state
        searchQuery = "";
        // The search view itself is not collapsed here; only the query, visible list and flag are
        // reset.
        setSearchMode(false);
        searchActive.set(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    /**
     * Closes the held list unless the same object is set again, so setting the same list twice
     * keeps it open.
     */
    public final void setGroupspaceItems(IPDItemList items) {
        if (groupspaceItems != null && groupspaceItems != items) {
            groupspaceItems.close();
        }
        groupspaceItems = items;
    }

    /**
     * Acts only on an expanded search view; collapsing it runs onMenuItemActionCollapse, which
     * resets the search.
     */
    public final void collapseSearchView() {
        if (searchView != null && searchMenuItem != null && !searchView.isIconified()) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    // Reports single taps on the items of a RecyclerView
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        /**
         * Receives the adapter position of each tapped child.
         */
        private OnItemClickListener listener;
        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            this.listener = listener;
            // onSingleTapUp returns true, so the detector reports true on the release of a single
            // tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The child under the touch point is looked up on every event; a click fires only when
            // the detector confirms a tap, with that child's adapter position. Returning false
            // never takes the event, so the RecyclerView still scrolls.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(rv.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Called with the adapter position of the tapped child.
         */
        public interface OnItemClickListener {
            void onItemClick(int position);
        }

    }

}
