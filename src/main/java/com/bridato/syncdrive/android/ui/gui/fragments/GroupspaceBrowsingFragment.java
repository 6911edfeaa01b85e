package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.PDItemToNodeMapper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceContentAdapter;
import com.bridato.syncdrive.android.ui.adapters.groupspace.PendingOperationAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PictureViewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.groupSpace.MembersDetailsActivity;
import com.bridato.syncdrive.android.ui.gui.views.ItemOffsetDecoration;
import com.bridato.syncdrive.android.ui.gui.views.StatesRecyclerAdapterWrapper;
import com.bridato.syncdrive.android.ui.util.GroupspaceOptionsHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MediaDescriptionItem;
import com.minonia.storage.DataStorage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Implements the swipe-refresh listener so a pull-down reloads the current folder through
 * onRefresh, and both adapters' click listener interfaces so item taps, long presses, selection
 * changes and pending-operation taps all come back to this fragment.
 */
public class GroupspaceBrowsingFragment extends AbstractBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, Constants, GroupspaceContentAdapter.OnItemClickListener,
        PendingOperationAdapter.OnItemClickListener {
    /**
     * Chooses between a LinearLayoutManager and a GridLayoutManager in applyLayoutType; the
     * constant's toString form is the value stored in the activity preferences.
     */
    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
    }

    /**
     * BUNDLE KEY
     * Used to grab the various arguments of a folder
     */
    private static final String GRID_LAYOUT_TYPE = "GroupspaceBrowsingFragment.layoutType";
    /**
     * Argument keys filled by newInstance and read back in onCreate; the value under
     * REPOSITORY_KEY is the IPDGroupspaceKey, from which repoKey is derived.
     */
    private static final String GROUPSPACE_NAME = "GroupspaceBrowsingFragment.groupSpace_name";
    private static final String PERMISSION_TYPE = "GroupspaceBrowsingFragment.permissionType";
    private static final String EDIT_PERMISSION_TYPE = "GroupspaceBrowsingFragment.edit_permissionType";
    private static final String REPOSITORY_KEY = "GroupspaceBrowsingFragment.repositoryKey";

    /**
     * BUNDLE KEYS
     * Used to keep the current layout type
     */
    private static final String STATE_LAYOUT_ACTIVITY = "layoutManager";

    /**
     * Preference key in the activity's private preferences holding the name of the last applied
     * layout type, so the choice carries over to later fragment instances.
     */
    private static final String GROUPSPACE_BROWSING_LAYOUT_TYPE = "GROUPSPACE_BROWSING_LAYOUT_TYPE";
    private static final String TAG = "GroupspaceBrowsingFrag";
    /**
     * One helper instance serves listing, syncing, downloading and operation cancelling, and the
     * same instance is handed to the content adapter in onCreateView.
     */
    protected final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
    /**
     * Set after each successful listing: true when the returned list is null or reports zero items
     * in total.
     */
    public boolean folderEmpty = false;
    /**
     * Keys of the folders left behind when descending; a null entry stands for the listing made
     * with a null folder key, which is where onCreate starts.
     */
    protected Stack<IPDFolderKey> folderStack;
    protected RecyclerView.LayoutManager layoutManager;
    protected LayoutManagerType layoutType;
    protected RecyclerView recyclerView;
    protected GroupspaceContentAdapter contentAdapter;
    protected PendingOperationAdapter pendingAdapter;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    AppCompatActivity activity;

    /**
     * Both permission flags come from the arguments; together they decide which action-mode items
     * updateMenuVisibility shows, and canEdit is also passed on to the picture viewer.
     */
    boolean canEdit;

    /**
     * Counts failures within one delete request; it is reset before the request starts and again
     * after refreshAfterDelete has reported it.
     */
    int failedDeleteCount;

    @Inject
    DataStorage dataStorage;

    @Inject
    protected InstrumentationManager mInstrumentationManager;

    private SharedPreferences prefs;
    @Inject
    GroupspaceOptionsHelper mGroupspaceOptionsHelper;
    @Inject
    PackageNameHelper mPackageNameHelper;
    @Inject
    FileCacheManager mFileCacheManager;

    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;
    /**
     * Index into the R.array.K sort labels; -1 or any other out-of-range value makes loadFolder
     * fall back to the R.string.iy label, which sorts by name.
     */
    private int sortBy = -1;
    /**
     * Registered in onResume and unregistered in onPause, so change broadcasts are only acted on
     * while the fragment is resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A repository key extra matches by repository name; a null key or a still-null
            // repoKey skips this check without failing.
            IPDRepositoryKey key = (IPDRepositoryKey)
                    intent.getSerializableExtra("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED");
            if (key != null && repoKey != null && repoKey.getName().equals(key.getName())) {
                onRefresh();
            }
            // Independently of the key check, an updated item name equal to this groupspace's name
            // also triggers a refresh, so one broadcast carrying both extras can reload the folder
            // twice.
            String updatedItemName = intent.getStringExtra("updated_item_name");
            if(!TextUtils.isEmpty(updatedItemName) && updatedItemName.equals(groupspaceName)) {
                onRefresh();
            }
        }
    };
    boolean hasPermission;
    /**
     * Folder where downloaded files are cached
     */
    private String cacheDir;
    private ItemOffsetDecoration itemDecoration;
    /**
     * True from onCreate until the first onResume, which then lists the folder and syncs the
     * repository once per onCreate.
     */
    private boolean refreshPending = true;
    /**
     * Folder currently shown by the adapter; null after onCreate and advanced only when a listing
     * succeeds.
     */
    IPDFolderKey currentFolderKey;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so a non-null value means
     * selection mode is active; item clicks and operation taps branch on it.
     */
    ActionMode actionMode;
    IPDRepositoryKey repoKey = null;
    String groupspaceName = null;
    IPDGroupspaceKey groupspaceKey;
    /**
     * Field used by the delete flow so refreshAfterDelete can dismiss it later; the listing and
     * download dialogs are separate locals.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced in onCreateView by a fresh instance that is given to both the adapter and
     * multiSelectorCallback.
     */
    MultiSelector multiSelector = new MultiSelector();
    /**
     * Drives the contextual action bar: it inflates R.menu.N, maps action clicks on the selected
     * positions to SDK or helper calls, and resets the selection when the mode ends.
     */
    private final ModalMultiSelectorCallback multiSelectorCallback = new ModalMultiSelectorCallback(multiSelector) {
        @Override
        public boolean onCreateActionMode(ActionMode actionModeArg, Menu menu) {
            super.onCreateActionMode(actionModeArg, menu);
            activity.getMenuInflater().inflate(R.menu.N, menu);
            // Stored so finishActionMode, title updates and the click handlers can reach the
            // running mode.
            actionMode = actionModeArg;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionModeArg, MenuItem item) {
            int key = item.getItemId();

            // Positions index into contentAdapter and are read once, before any dialog opens; the
            // delete listener below works from this captured list.
            final List<Integer> selectionList = multiSelector.getSelectedPositions();

            // The R.id.e action asks for confirmation and then expunges the selected files and
            // folders from the repository.
            if (key == R.id.e) {
                try {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.hu);
                    dialog.setTitle(R.string.ht);
                    dialog.setPositiveButton(R.string.dO, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            // Ending the action mode first runs onDestroyActionMode, which clears
                            // the selection and switches items back to normal clicks before the
                            // delete starts.
                            finishActionMode();

                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(activity.getString(R.string.hs));
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // Reset before the requests so the toast in refreshAfterDelete only
                            // reflects failures from this deletion.
                            failedDeleteCount = 0;
                            List<IPDFileKey> fileKeyToDelete = new ArrayList<IPDFileKey>();
                            List<IPDFolderKey> folderKeyToDelete = new ArrayList<IPDFolderKey>();
                            // Selected items are split by type into folder keys and file keys,
                            // since each type has its own storage manager; items of any other type
                            // are dropped. For example, a selection of two folders and one file
                            // yields lists of sizes two and one.
                            for (int i = 0; i < selectionList.size(); i++) {
                                if (EPDItemType.FOLDER == contentAdapter.getItem2(selectionList.get(i)).getKey()
                                        .getType()) {
                                    folderKeyToDelete.add((IPDFolderKey) contentAdapter.getItem2(selectionList
                                            .get(i)).getKey());
                                } else if (EPDItemType.FILE == contentAdapter.getItem2(selectionList.get(i))
                                        .getKey().getType()) {
                                    fileKeyToDelete.add((IPDFileKey) contentAdapter.getItem2(selectionList.get(i))
                                            .getKey());
                                }
                            }
                            // With nothing deletable no storage callback will arrive to dismiss
                            // the spinner, so the else branch clears the selection and dismisses
                            // it directly.
                            if (!fileKeyToDelete.isEmpty() || !folderKeyToDelete.isEmpty()) {
                                if (!folderKeyToDelete.isEmpty()) {
                                    // Both the error and end callbacks finish in
                                    // refreshAfterDelete, so the spinner is dismissed and the list
                                    // reloaded whichever way the request ends; start and progress
                                    // are ignored.
                                    IPDFolderStorageManager.IPDFolderStorageCallback callback = new
                                            IPDFolderStorageManager.IPDFolderStorageCallback() {
                                        @Override
                                        public void onStart(String tag, IPDFolderKey folderKey) {
                                        }

                                        @Override
                                        public void onProgress(String tag, IPDFolderKey folderKey, IPDStorageProgressInfo infos) {
                                        }

                                        @Override
                                        public void onError(String tag, IPDFolderKey folderKey, PDStorageManagerException err) {
                                            failedDeleteCount++;
                                            refreshAfterDelete();
                                        }

                                        @Override
                                        public void onEnd(String tag, IPDFolderItem item) {
                                            mInstrumentationManager.sendAction("DeleteItemFromGroupSpace");
                                            refreshAfterDelete();
                                        }
                                    };
                                    // All folders go in one expunge request against this
                                    // repository's FOLDER storage manager; an exception while
                                    // getting the manager or starting the request is counted like
                                    // an error callback.
                                    try {
                                        ((IPDFolderStorageManager) CloudSDK.getInstance()
                                                .getPDStorageManager(repoKey, EDataClassKey.FOLDER))
                                                .expunge(folderKeyToDelete, callback);
                                    } catch (CloudSDKException e) {
                                        new StringBuilder("deleteFolder - cannot delete ").append(e);
                                        Log.e(TAG, "deleteFolder - cannot delete " + e);
                                        failedDeleteCount++;
                                        refreshAfterDelete();
                                    }
                                }
                                // Files get their own request against the FILE manager, so when
                                // both lists are non-empty refreshAfterDelete can run once per
                                // request and the failure toast appears on whichever run first
                                // sees a nonzero count.
                                if (!fileKeyToDelete.isEmpty()) {
                                    IPDFileStorageManager.IPDFileStorageCallback callback = new
                                            IPDFileStorageManager.IPDFileStorageCallback() {
                                        @Override
                                        public void onStart(String tag, IPDFileKey fileKey) {
                                        }

                                        @Override
                                        public void onProgress(String tag, IPDFileKey fileKey, IPDStorageProgressInfo infos) {
                                        }

                                        @Override
                                        public void onError(String tag, IPDFileKey fileKey, PDStorageManagerException err) {
                                            failedDeleteCount++;
                                            refreshAfterDelete();
                                        }

                                        @Override
                                        public void onEnd(String tag, IPDFileItem items) {
                                            mInstrumentationManager.sendAction("DeleteItemFromGroupSpace");
                                            refreshAfterDelete();
                                        }
                                    };
                                    try {
                                        ((IPDFileStorageManager) CloudSDK.getInstance()
                                                .getPDStorageManager(repoKey, EDataClassKey.FILE))
                                                .expunge(fileKeyToDelete, callback);
                                    } catch (CloudSDKException e) {
                                        new StringBuilder("delete - cannot delete ").append(e);
                                        Log.e(TAG, "delete - cannot delete " + e);
                                        failedDeleteCount++;
                                        refreshAfterDelete();
                                    }
                                }
                            } else {
                                multiSelector.clearSelections();
                                progressDialog.dismiss();
                            }
                        }
                    });
                    // Cancelling only closes the confirmation dialog; the selection and action
                    // mode stay as they were.
                    dialog.setNegativeButton(R.string.cj, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            dialog.setCancelable(true);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    (new Object[1])[0] = e;
                }
            } else if (key == R.id.j) {
                // The R.id.j action shows details only when exactly one item is selected; with
                // zero or several selected it just ends the action mode.
                int selectedItem = -1;
                multiSelector.getSelectedPositions();
                if (multiSelector.getSelectedPositions().size() == 1) {
                    selectedItem = multiSelector.getSelectedPositions().get(0);
                }
                if (selectedItem >= 0) {
                    IPDItem item2 = contentAdapter.getItem2(selectedItem);
                    // Files and folders go to separate showItemDetails overloads; an item of any
                    // other type shows nothing.
                    if (item2 instanceof IPDFileItem) {
                        IPDFileItem fileItem = (IPDFileItem) item2;
                        mGroupspaceOptionsHelper.showItemDetails(getActivity(), fileItem);
                    } else if (item2 instanceof IPDFolderItem) {
                        IPDFolderItem folderItem = (IPDFolderItem) item2;
                        mGroupspaceOptionsHelper.showItemDetails(getActivity(), folderItem);
                    }
                }
                finishActionMode();
            } else if (key == R.id.d) {
                List<IPDMediaKey> fileKeys = new ArrayList<IPDMediaKey>();
                List<IPDMediaKey> folderKeys = new ArrayList<IPDMediaKey>();

                IPDKey itemKey;
                for (int i = 0; i < selectionList.size(); i++) {
                    itemKey = contentAdapter.getItem2(selectionList.get(i)).getKey();
                    if (EPDItemType.FILE == itemKey.getType()) {
                        fileKeys.add((IPDMediaKey) itemKey);
                    } else if (EPDItemType.FOLDER == itemKey.getType()) {
                        folderKeys.add((IPDMediaKey) itemKey);
                    }
                }
                if (!fileKeys.isEmpty()) {
                    mGroupspaceOptionsHelper.copyItems(getActivity(), repoKey, fileKeys,
                            R.string.hW);
                }
                if (!folderKeys.isEmpty()) {
                    mGroupspaceOptionsHelper.copyItems(getActivity(), repoKey, folderKeys,
                            R.string.hX);
                }
                finishActionMode();
            } else if (key == R.id.f) {
                List<IPDItem> list = new ArrayList<IPDItem>();
                for (int i = 0; i < selectionList.size(); i++) {
                    IPDKey itemKey = contentAdapter.getItem2(selectionList.get(i)).getKey();
                    if ((EPDItemType.FILE == itemKey.getType()) || (EPDItemType.FOLDER == itemKey.getType())) {
                        list.add(contentAdapter.getItem2(selectionList.get(i)));
                    }
                }
                mGroupspaceOptionsHelper.downloadItems(repoKey, list);
                finishActionMode();
            } else {
                // Any other action only shows a toast made of the R.string.nr text followed by the
                // item title.
                Toast.makeText(getActivity(), getActivity().getString(R.string.nr) + item.getTitle(),
                        Toast.LENGTH_SHORT).show();
                finishActionMode();
            }
            // Every branch ends here, so each action click is reported as handled.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on every invalidate: menu items are shown or hidden from both permission flags
            // and the current selection, and the title is refreshed with the selected count.
            GroupspaceBrowsingActivity.updateMenuVisibility(hasPermission, canEdit, menu, multiSelector.getSelectedPositions(),
                    actionMode != null);
            updateActionModeTitle(actionMode);
            return super.onPrepareActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and switching the selector off returns taps to opening items;
            // refreshAllHolders is posted to the RecyclerView's queue so the bound holders redraw
            // their unselected state on a later main-thread pass.
            super.onDestroyActionMode(mode);
            actionMode = null;
            multiSelector.clearSelections();
            multiSelector.setSelectable(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    multiSelector.refreshAllHolders();
                }
            });
        }
    };
    int columnCount = 4;
    final AtomicReference<IPDGroupspaceItem> pendingGroupspace = new AtomicReference<IPDGroupspaceItem>();

    /**
     * Returns the live stack rather than a copy, so a caller that pushes or pops changes where
     * back navigation goes.
     */
    public final Stack<IPDFolderKey> getFolderStack() {
        return folderStack;
    }

    /**
     * Opens the member list screen for this groupspace, passing its display name and key as
     * extras.
     */
    public final void showMembersDetails() {
        Bundle bundle = new Bundle();
        bundle.putString("name", groupspaceName);
        bundle.putSerializable("groupSpaceKey", (Serializable) groupspaceKey);
        Intent intent = new Intent(getActivity(), MembersDetailsActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Bundles the display name, layout type, both permission flags and the groupspace key; the key
     * is cast to Serializable, so an implementation that is not Serializable throws
     * ClassCastException here.
     */
    public static GroupspaceBrowsingFragment newInstance(String groupSpaceName, LayoutManagerType layoutType,
            boolean hasPermission, boolean canEdit, IPDGroupspaceKey groupSpaceKey) {
        final GroupspaceBrowsingFragment fragment = new GroupspaceBrowsingFragment();
        final Bundle args = new Bundle();
        args.putString(GROUPSPACE_NAME, groupSpaceName);
        args.putSerializable(GRID_LAYOUT_TYPE, layoutType);
        args.putBoolean(PERMISSION_TYPE, hasPermission);
        args.putBoolean(EDIT_PERMISSION_TYPE, canEdit);
        args.putSerializable(REPOSITORY_KEY, (Serializable) groupSpaceKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment starts at the null folder key with an empty back stack and a pending
        // first refresh.
        folderStack = new Stack<IPDFolderKey>();
        currentFolderKey = null;
        refreshPending = true;
        if (getArguments() != null) {
            groupspaceName = getArguments().getString(GROUPSPACE_NAME);
            hasPermission = getArguments().getBoolean(PERMISSION_TYPE);
            canEdit = getArguments().getBoolean(EDIT_PERMISSION_TYPE);
            groupspaceKey = (IPDGroupspaceKey)getArguments().getSerializable(REPOSITORY_KEY);
            // repoKey is the key every SDK call in this class uses; it stays null when the
            // fragment has no arguments.
            repoKey = groupspaceKey.getRepositoryKey();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume lists the current local state at once and lists again after a
        // successful sync if the fragment is still attached; a sync error is only logged, leaving
        // the first listing on screen.
        if (refreshPending) {
            onRefresh();
            refreshPending = false;
            // The listing reads the local copy of the groupspace's repository: it is synced with
            // the server, then the folder is listed again.
            cloudSdkHelper.repoSync(repoKey, new CloudSdkHelper.SDKListenerSync() {
                @Override
                public void onSuccess(EPDSyncResultCode resultCode) {
                    if (isAdded()) {
                        onRefresh();
                    }
                }

                @Override
                public void onError(PDStorageManagerException e) {
                    Log.e(TAG, "repoSync - error = " + e);
                }
            });
        }
        // Registration is repeated on every resume and undone in onPause, keeping the two calls
        // paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED"));
    }

    @Override
    public void onPause() {
        unregisterLocalBroadcastManagerReceiverSafely(getContext(), refreshReceiver);
        super.onPause();
    }

    public final LayoutManagerType getLayoutType() {
        return layoutType;
    }

    /**
     * Only stores the value; the view changes only when applyLayoutType is called.
     */
    public final void setLayoutType(LayoutManagerType layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater inflater1 = inflater;
        final View view2 = inflater1.inflate(R.layout.cO, container, false);
        view2.setTag(TAG);
        recyclerView = (RecyclerView) view2.findViewById(R.id.lq);    // Set LinearLayoutManager as the default layout manager
        // This manager is replaced at the end of this method by applyLayoutType.
        layoutManager = new LinearLayoutManager(activity);
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The stored preference decides between list and grid, and a missing value counts as list.
        // For example, a stored GRID_LAYOUT_MANAGER gives linear false and so a grid layout.
        boolean linear = prefs.getString(GROUPSPACE_BROWSING_LAYOUT_TYPE,
                LayoutManagerType.LINEAR_LAYOUT_MANAGER.toString()).equals(
                LayoutManagerType.LINEAR_LAYOUT_MANAGER.toString());
        layoutType = linear ? LayoutManagerType.LINEAR_LAYOUT_MANAGER : LayoutManagerType.GRID_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            layoutType = (LayoutManagerType) savedInstanceState.getSerializable(STATE_LAYOUT_ACTIVITY);
        }
        // A fresh selector is created for each view and wired into the callback before the adapter
        // receives it, so both work on the same selection.
        multiSelector = new MultiSelector();
        multiSelectorCallback.setMultiSelector(multiSelector);
        // The adapter's last flag comes from the preference, not from a layout type restored from
        // saved state.
        contentAdapter =
                new GroupspaceContentAdapter(activity, mPackageNameHelper, cloudSdkHelper, multiSelector, linear);
        contentAdapter.setOnItemClickListener(this);
        // Builds the layout manager, wrapper adapter and decorations; recyclerView, prefs and
        // contentAdapter must already be set for this call.
        applyLayoutType(layoutType);
        return view2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the RecyclerView around the requested layout, saves the choice in preferences and
     * keeps the scroll position across the switch.
     */
    public final void applyLayoutType(LayoutManagerType type) {
        // GridLayoutManager extends LinearLayoutManager, so this cast works for both layouts; the
        // first fully visible position is scrolled to again after the new manager is set.
        int scrollPosition = recyclerView.getLayoutManager() != null ? ((LinearLayoutManager) recyclerView
                .getLayoutManager()).findFirstCompletelyVisibleItemPosition() : 0;
        switch (type) {
        case GRID_LAYOUT_MANAGER:
            // calculateColumnWidth also updates columnCount, so it has to run before the
            // GridLayoutManager is built with that count.
            contentAdapter.setThumbnailSize(calculateColumnWidth());
            layoutManager = new GridLayoutManager(getActivity(), columnCount);
            layoutType = LayoutManagerType.GRID_LAYOUT_MANAGER;
            break;
        case LINEAR_LAYOUT_MANAGER:
            layoutManager = new LinearLayoutManager(getActivity());
            layoutType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            break;
        default:
            layoutManager = new LinearLayoutManager(getActivity());
            layoutType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            break;
        }
        // commit writes synchronously, so the next onCreateView reads back the type just applied.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(GROUPSPACE_BROWSING_LAYOUT_TYPE, layoutType.toString());
        edit.commit();
        // Installs a new empty-state wrapper around contentAdapter each time the layout is
        // applied.
        updateAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        // The spacing decoration belongs to the grid only, so any earlier one is removed before a
        // grid adds a new one.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }

        if (layoutManager instanceof GridLayoutManager) {
            // An earlier grid's listener is removed first so only one listener recomputes columns;
            // the removal call depends on the API level because removeOnGlobalLayoutListener
            // exists only from JELLY_BEAN on.
            if (layoutListener != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
            // After each global layout pass the column count and thumbnail size are recomputed
            // from the current screen width; once the manager is no longer a grid the listener
            // does nothing.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutManager instanceof GridLayoutManager) {
                        final int columnWidth = calculateColumnWidth();
                        ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
                        contentAdapter.setThumbnailSize(columnWidth);
                        layoutManager.requestLayout();
                    }
                }
            };
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            itemDecoration =
                    new ItemOffsetDecoration(getActivity(), R.dimen.f);
            recyclerView.addItemDecoration(itemDecoration);
        }

        // Selection mode on the adapter is enabled only in the list layout.
        if (contentAdapter != null) {
            contentAdapter.setSelectionMode(layoutType == LayoutManagerType.LINEAR_LAYOUT_MANAGER);
        }
    }

    /**
     * Wraps contentAdapter in StatesRecyclerAdapterWrapper with R.layout.aY as the empty-state
     * view, and adjusts that view's buttons to the user's permission.
     */
    private void updateAdapter() {
        StatesRecyclerAdapterWrapper wrapper =
                new StatesRecyclerAdapterWrapper(contentAdapter, 0, R.layout.aY, 0) {

                    @Override
                    protected final void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
                        super.onBindEmptyViewHolder(holder, position);
                        try {
                            boolean hasWritePermission = false;
                            // Only READWRITE access to this repository keeps the R.id.fR and
                            // R.id.by views; any other permission hides both, and if the lookup
                            // throws they stay visible and the exception is logged.
                            if (CloudSDK.getInstance().getAuthenticationManager()
                                    .getAuthenticationInfo().getAccessInfo(repoKey.getName()).getPermissions()
                                    == EPermission.READWRITE) {
                                hasWritePermission = true;
                            }
                            if (!hasWritePermission) {
                                holder.itemView.findViewById(R.id.fR).setVisibility(View.GONE);
                                holder.itemView.findViewById(R.id.by).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            mLog.d(TAG, "exception while retrieving permission " + e);
                        }
                        // The import button asks the host to show its selection dialog, so the
                        // host activity must be a GroupspaceBrowsingActivity for this cast to
                        // succeed.
                        final View importButton =
                                holder.itemView.findViewById(R.id.by);

                        importButton.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                final GroupspaceBrowsingActivity groupspaceBrowsingActivity =
                                        (GroupspaceBrowsingActivity)getActivity();
                                groupspaceBrowsingActivity.showSelectionDialog();
                            }
                        });
                    }
                };
        recyclerView.setAdapter(wrapper);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyLayoutType(layoutType);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a thumbnail width in pixels and, as a side effect, sets columnCount to floor((width
     * + 4) / (space + 4)). For example, width 1080 and space 240 give floor(1084 / 244) = 4
     * columns; the leftover (1080 - 12 - 960) >> 1 = 54 is above 4, so the width becomes (1080 -
     * 16) / 4 = 266. When that leftover is 4 or less, the preferred space itself is returned.
     */
    final int calculateColumnWidth() {
        // Calculate the grid column regarding the screen width and the preferred column width.
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int columnSpace = (int) getActivity().getResources().getDimension(R.dimen.d);
        columnCount = (int) Math.floor((screenWidth + 4f) / (columnSpace + 4));
        int columnWidth = (screenWidth - (columnCount - 1) * 4 - columnCount * columnSpace) >> 1;
        if (columnWidth > 4) {
            columnWidth = (screenWidth - columnCount * 4) / columnCount;
        } else {
            columnWidth = columnSpace;
        }
        return columnWidth;
    }

    @Override
    public void onDestroy() {
        // The grid listener is removed so the view tree no longer calls back into this fragment,
        // using the removal call that matches the API level.
        if (layoutListener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }

        // Clearing the adapter's items drops the listing held by this fragment before it is
        // destroyed.
        if (contentAdapter != null) {
            contentAdapter.clearItems();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(STATE_LAYOUT_ACTIVITY, layoutType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires an AppCompatActivity host; the reference is used for preferences, menu
        // inflation, strings and starting the support action mode.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Lists folderKey through CloudSdkHelper with a sort order chosen from the label at sortIndex,
     * and shows the result once the listing succeeds.
     */
    private void loadFolder(IPDFolderKey folderKey, int sortIndex) {
        Activity parentActivity = getActivity();
        String[] sortByArray = parentActivity.getResources().getStringArray(R.array.K);
        String[] typedArray = null;
        // Out-of-range indexes, including the default -1, fall back to the R.string.iy label. For
        // example, sortIndex -1 selects that label, which equals sortByName and yields "name ASC".
        if (sortIndex >= 0 && sortIndex < sortByArray.length) {
            typedArray = sortByArray;
        }

        String sortOrder = null;
        String selectedItem = null;
        selectedItem =
                typedArray != null ? typedArray[sortIndex] : parentActivity.getString(R.string.iy);
        new StringBuilder().append("Item selected for sortBy:").append(selectedItem);
        String sortBySize = parentActivity.getString(R.string.iA);
        String sortByDate = parentActivity.getString(R.string.iw);
        String sortByType = parentActivity.getString(R.string.ix);
        String sortByName = parentActivity.getString(R.string.iy);
        // The chosen label is compared with four label strings to pick the order clause passed to
        // listFolder; a label matching none of them leaves sortOrder null.
        if (sortBySize.equals(selectedItem)) {
            sortOrder = " size ASC";
        } else if (sortByDate.equals(selectedItem)) {
            sortOrder = "versionCreated ASC";
        } else if (sortByType.equals(selectedItem)) {
            sortOrder = "extension ASC";
        } else if (sortByName.equals(selectedItem)) {
            sortOrder = "name ASC";
        }
        new StringBuilder().append("returning sortBy string value:").append(sortOrder);

        // This dialog is a local that cannot be cancelled, so the user waits until onListLoaded
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The requested key is captured so the currentFolderKey field is only advanced when the
        // listing succeeds.
        final IPDFolderKey currentFolderKey = folderKey;
        cloudSdkHelper.listFolder(repoKey, folderKey, sortOrder,
                new CloudSdkHelper.SDKListenerList() {
                    @Override
                    public final void onPageLoaded(int requestId, int numberOfItemsInPage, int totalNumberOfItems,
                            IPage page) {
                        Log.d(TAG, " listFolder - onListProgress ");
                    }

                    @Override
                    public final void onRangeChanged(int positionStart, int itemCount) {
                        Log.d(TAG, " listFolder - onProgressItem ");
                    }

                    @Override
                    public final void onListLoaded(int resultCode, IPaginatedList list) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.d(TAG, " listFolder - onListEnd ");
                        if (resultCode == 0) {
                            // An empty folder forces the list layout, which applyLayoutType also
                            // saves as the preferred layout.
                            folderEmpty = list == null || list.getTotalNumberOfItems() == 0;
                            if (folderEmpty) {
                                applyLayoutType(LayoutManagerType.LINEAR_LAYOUT_MANAGER);
                            }
                            GroupspaceBrowsingFragment.this.currentFolderKey = currentFolderKey;
                            if (list != null) {
                                // Only the items of the list's current page reach the adapter.
                                contentAdapter.setItems(list.getCurrentPage().getItems());
                            } else {
                                contentAdapter.clearItems();
                            }
                            contentAdapter.notifyDataSetChanged();
                            // The options menu is rebuilt so the host can reflect the newly shown
                            // folder.
                            activity.supportInvalidateOptionsMenu();
                        } else {
                            // A failed listing leaves the adapter and currentFolderKey unchanged,
                            // even though a folder click has already pushed onto folderStack.
                            Log.e(TAG, "listFolder - onListEnd : got result code:" + resultCode);
                        }
                    }
                });
    }

    /**
     * Outside selection mode, asks about a pending operation: the positive choice shows a progress
     * dialog whose message depends on whether the operation is a CREATE, and the negative choice
     * cancels it through the FILE data class and reloads. Inside selection mode the tap only
     * refreshes the title and menu.
     */
    @Override
    public final void onOperationClicked(final IPDOperation item) {
        if (actionMode == null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.hq);
                builder.setPositiveButton(R.string.oc, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProgressDialog operationDialog = new ProgressDialog(getActivity());
                        operationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        if (item.getType() == EPDOperationType.CREATE) {
                            operationDialog.setMessage(activity.getString(R.string.hv));
                        } else {
                            operationDialog.setMessage(activity.getString(R.string.hw));
                        }
                        operationDialog.setCancelable(true);
                        operationDialog.show();
                    }
                });
                builder.setNegativeButton(R.string.cj, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cloudSdkHelper.cancelOperation(repoKey, item.getId(), EDataClassKey.FILE);
                        onRefresh();
                    }
                });
                builder.show();
            } catch (Exception e) {
                (new Object[1])[0] = e;
            }
        } else {
            updateActionModeTitle(actionMode);
            actionMode.invalidate();
        }
    }

    /**
     * A long press starts selection mode, and the returned flag tells the adapter whether it did.
     */
    @Override
    public final boolean onItemLongClick() {
        return startSelectionMode();
    }

    /**
     * Starts the action mode only when none is active and the adapter holds at least one item;
     * startSupportActionMode calls back into onCreateActionMode, which records actionMode.
     */
    public final boolean startSelectionMode() {
        boolean selectionModeStarted = false;
        if (actionMode == null && contentAdapter != null && contentAdapter.getItemCount() > 0) {

            activity.startSupportActionMode(multiSelectorCallback);
            selectionModeStarted = true;
        }

        return selectionModeStarted;
    }

    /**
     * Invalidating re-runs onPrepareActionMode, which recomputes menu visibility and the
     * selected-count title.
     */
    @Override
    public final void onSelectionChanged() {
        actionMode.invalidate();
    }

    /**
     * In selection mode a tap only refreshes the action mode; otherwise folders are entered and
     * files are opened according to their MIME type.
     */
    @Override
    public final void onItemClick(IPDItem itemToOpen) {
        if (actionMode == null) {
            if (itemToOpen != null) {
                if (itemToOpen.getKey().getType() == EPDItemType.FOLDER) {
                    IPDFolderKey folderKey = (IPDFolderKey) itemToOpen.getKey();
                    // The current key is pushed before descending so back navigation returns here,
                    // and the new folder is listed through sort index -1, which means name order.
                    folderStack.push(currentFolderKey);
                    loadFolder(folderKey, -1);
                } else if (itemToOpen.getKey().getType() == EPDItemType.FILE) {
                    IPDFileItem fileItem = (IPDFileItem) itemToOpen;
                    FileNode fileNode = PDItemToNodeMapper.toFileNode(fileItem);
                    fileNode.setRepository(repoKey.getName());
                    // The extension comes from the local path, then the remote path, then the key
                    // path, the first non-empty one winning. For example, a local path ending in
                    // photo.JPG gives jpg.
                    String ext = MimeTypeMap.getFileExtensionFromUrl(
                            fileItem.getLocalPath().toLowerCase());
                    if (TextUtils.isEmpty(ext)) {
                        // try to get the extension from the remote path
                        ext =
                                MimeTypeMap.getFileExtensionFromUrl(fileItem.getRemotePath().toLowerCase());
                        if (TextUtils.isEmpty(ext)) {
                            // try to get the extension from the key path
                            ext =
                                    MimeTypeMap.getFileExtensionFromUrl(fileItem.getKey().getPath().toLowerCase());
                        }
                    }
                    String type = null;
                    // The item's own MIME type is used only when no path yielded an extension;
                    // otherwise the extension is looked up, so jpg gives image/jpeg.
                    if (TextUtils.isEmpty(ext) && fileItem instanceof PDFileItem) {
                        type = ((PDFileItem) fileItem).getMimeType();
                    } else {
                        // An unknown extension gets the generic type "*/*", fails the image/ check
                        // and goes to the generic viewer.
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                        if (type == null) {
                            type = "*/*";
                        }
                    }
                    // Images go to PictureViewActivity through a description item built from the
                    // mapped FileNode; every other type is downloaded and handed to an external
                    // viewer.
                    if (type != null && type.startsWith("image/")) {
                        final MediaDescriptionItem mediaDescriptionItem =
                                (MediaDescriptionItem) mRemoteDescriptionFactory.createPictureItem(fileNode);
                        // Large images are shown without being downloaded to the cache first
                        if (fileItem.getSize() > 819200L) {
                            launchPictureViewer(null, type, mediaDescriptionItem, PictureViewActivity.class);
                        } else {
                            downloadAndOpenFile(fileItem, type, mediaDescriptionItem, PictureViewActivity.class);
                        }
                    } else {
                        downloadAndOpenFile(fileItem, type, null, null);
                    }
                }
            }
        } else {
            actionMode.invalidate();
        }
    }

    /**
     * Opens the cached copy when there is one, otherwise downloads the file with a progress
     * dialog, stores it under the cache name, records it in FileCacheManager and then opens it.
     */
    private void downloadAndOpenFile(final IPDFileItem file, final String mimeType,
            final MediaDescriptionItem mediaDescriptionItem, final Class activityClass) {
        IPDFileKey fileKey = file.getKey();
        // The preview folder is resolved on first use and reused for later downloads.
        if (cacheDir == null) {
            cacheDir = dataStorage.getPreviewPath(TAG, mApiConfigManager.getDownloadFolder());
        }
        String extension = "";
        if (!TextUtils.isEmpty(mimeType)) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension == null) {
                extension = "";
            } else {
                extension = "." + extension;
            }
        }
        String name = fileKey.getContentToken() + extension;
        final File cacheFile = new File(cacheDir, name);
        // A cache hit needs both a cache record under that name and a regular file on disk; if
        // either is missing the file is downloaded again.
        if (mFileCacheManager.getFileCacheInfo(cacheFile.getName()) != null && cacheFile.isFile()) {
            openDownloadedFile(cacheFile, mimeType, mediaDescriptionItem, activityClass);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(activity.getString(R.string.hv));
            CloudSdkHelper.SDKListenerUploadDownload listener =
                    new CloudSdkHelper.SDKListenerUploadDownload() {
                        @Override
                        public final void onSuccess(File result) {
                            File resultFile = result;
                            // When the rename fails the file is opened from where the download
                            // left it, while the record still carries the cache name and the size
                            // of that file.
                            if (resultFile.renameTo(cacheFile)) {
                                resultFile = cacheFile;
                            }
                            FileCacheInfo cacheItem = new FileCacheInfo();
                            cacheItem.setContentToken(file.getContentToken());
                            cacheItem.setFileName(resultFile.getName());
                            cacheItem.setCacheName(cacheFile.getName());
                            cacheItem.setSize(resultFile.length());
                            mFileCacheManager.addFileCacheInfo(cacheItem);
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            openDownloadedFile(resultFile, mimeType, mediaDescriptionItem, activityClass);
                        }

                        @Override
                        public final void onProgress(long sent, long total) {
                            // Byte counts are shown in units of 1024, so 5,242,880 of 10,485,760
                            // bytes display as 5120 of 10240.
                            progressDialog.setMax((int) (total / 1024));
                            progressDialog.setProgress((int) (sent / 1024));
                        }

                        @Override
                        public final void onError(PDStorageManagerException exception) {
                            // The error toast only appears while the fragment is attached and the
                            // dialog is still showing.
                            if (getActivity() != null) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    String message = getString(R.string.fu);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    };
            // The dialog is shown after the download request is made, and the user can dismiss it
            // with back.
            cloudSdkHelper.downloadFile(repoKey, fileKey, listener);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Without a description item the file goes to whichever app handles ACTION_VIEW for its MIME
     * type, and nothing happens if none exists or the fragment is detached; with one it goes to
     * the picture viewer with the local path.
     */
    protected final void openDownloadedFile(File file, String mimeType,
            MediaDescriptionItem mediaDescriptionItem, Class activityClass) {
        if (mediaDescriptionItem == null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            try {
                if (isAdded()) {
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
            }
        } else {
            launchPictureViewer(file.getPath(), mimeType, mediaDescriptionItem,
                    activityClass);
        }
    }

    /**
     * Packs the description item and display options into extras for activityClass. A null path
     * gives MODE 1 with no local file; a path gives MODE 2, marks the item DOWNLOADED and passes
     * the path as USE_PROVIDED_PATH.
     */
    private void launchPictureViewer(String path, String mimeType,
            final MediaDescriptionItem mediaDescriptionItem, final Class<?> activityClass) {
        final Bundle bundle = new Bundle();
        bundle.putString("group_space", "group_space");
        bundle.putString("content_type", mimeType);
        bundle.putString("localPath", path);
        if (path != null) {
            bundle.putString("USE_PROVIDED_PATH", path);
            mediaDescriptionItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.DOWNLOADED);
            bundle.putInt("MODE", 2);
        } else {
            bundle.putInt("MODE", 1);
        }
        bundle.putString("path", mediaDescriptionItem.getIdPathFile());
        bundle.putInt("position",
                mediaDescriptionItem.getContentNumber());
        bundle.putInt("Width",
                mediaDescriptionItem.getWidth());
        bundle.putInt("Height",
                mediaDescriptionItem.getHeight());
        bundle.putString("orientation",
                mediaDescriptionItem.getOrientation());
        bundle.putString("item_type", "PICTURE");
        bundle.putString("title", mediaDescriptionItem.getTitle());
        bundle.putString("name", mediaDescriptionItem.getFileName());
        bundle.putLong("size", mediaDescriptionItem.getContentType().getSize());
        bundle.putString("mime_type", mediaDescriptionItem.getContentType().getType());
        bundle.putString("thumbnail_path", mediaDescriptionItem.getThumbNailFolderPath() + mediaDescriptionItem
                .getThumbNailFileName());
        bundle.putString("content_token", mediaDescriptionItem.getContentToken());
        bundle.putBoolean("content_permission", mediaDescriptionItem.getCopyrighted());
        bundle.putBoolean("permission_detail", mediaDescriptionItem.getPending());
        bundle.putString("adapter_type", mediaDescriptionItem.getAdapterType());
        bundle.putString("share_uid", mediaDescriptionItem.getShareUid());
        bundle.putString("server", mediaDescriptionItem.getServer());
        bundle.putBoolean("is_favorite", mediaDescriptionItem.isFavorite());
        // The viewer receives a one-item container and a query whose description item is the same
        // object, so it only pages through this picture.
        final List<DescriptionItem> descriptionItems = new ArrayList();
        descriptionItems.add(mediaDescriptionItem);
        final DescriptionContainer descriptionContainer = new DescriptionContainer();
        descriptionContainer.setResultList(descriptionItems);
        bundle.putSerializable("description_container", descriptionContainer);
        final ItemQueryDto itemQueryDto = new ItemQueryDto();
        itemQueryDto.setTypeOfItem("ALL");
        itemQueryDto.setDescriptionItem(mediaDescriptionItem);
        bundle.putSerializable("query_dto_key", itemQueryDto);
        bundle.putBoolean("GroupSpaceEdit", canEdit);
        final Activity activity = getActivity();
        // Nothing is launched once the fragment has lost its activity.
        if (activity != null) {
            Intent intent = new Intent(activity, activityClass);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Back is handled in two steps: a pending-operation view is dropped first and the folder
     * listing restored, otherwise the previous folder is popped and listed in name order.
     * Returning false lets the caller apply its default back behaviour.
     */
    public final boolean handleBackPressed() {
        if (pendingAdapter != null) {
            pendingAdapter = null;
            updateAdapter();
            onRefresh();
            return true;
        }
        // the event has been handled only if the stack is not empty
        if (!folderStack.isEmpty()) {
            loadFolder(folderStack.pop(), -1);
            return true;
        }
        return false;
    }

    /**
     * Reloads the current folder with the stored sort index; this is also what swipe-to-refresh
     * and change broadcasts call.
     */
    @Override
    public void onRefresh() {
        int sortBy = getSortBy();
        loadFolder(currentFolderKey, sortBy);
    }

    public final int getSortBy() {
        return sortBy;
    }

    /**
     * Only stores the index; the new order applies on the next onRefresh.
     */
    public final void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Method called after an item has been deleted, refresh current displayed list.
     */
    public final void refreshAfterDelete() {
        // The dialog, selection and list updates are posted to the UI thread whatever thread the
        // storage callback arrives on, and are skipped once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    multiSelector.clearSelections();
                    // The count is reset after the toast, so a failure is reported once even if a
                    // later callback refreshes again.
                    if (failedDeleteCount > 0) {
                        Toast.makeText(getContext(), "Some of the files were not deleted !",
                                Toast.LENGTH_SHORT).show();
                        failedDeleteCount = 0;
                    }
                    onRefresh();
                }
            });
        }
    }

    /**
     * Does nothing when no action mode is running; otherwise finishing the mode triggers
     * onDestroyActionMode, which clears the selection.
     */
    final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Sets the title from R.string.rC formatted with the selected count and stores the same count
     * as the mode's tag; a null mode or selector leaves everything unchanged.
     */
    protected final void updateActionModeTitle(ActionMode acionMode) {
        if (acionMode != null && multiSelector != null) {
            int count = multiSelector.getSelectedPositions().size();
            acionMode.setTitle(getString(R.string.rC, count));

            acionMode.setTag(count);
        }
    }
}
