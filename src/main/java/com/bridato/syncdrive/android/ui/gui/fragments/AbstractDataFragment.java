/*
 * Base for paged list or grid screens of description items: it owns the adapter, the long-press
 * selection with its support action mode, and the file actions started from menus. An item action
 * first passes checkItemPermission, then runs directly or hands a FileAction to mDownloadHelper
 * with this fragment as listener. onResult clears that pending action, starts an engine refresh or
 * adapter reload chosen by action id, and hands the outcome to subclass hooks. refresh compares
 * change timestamps stored in preferences with lastRefreshTime to decide whether to reload. A
 * local broadcast receiver registered in onCreate and removed in onDestroy also reloads the
 * adapter.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.AlbumsListAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DetailDescriptionVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.PermissionHelper;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ReportAbusiveContentScreenActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.containers.detail.CollectionDetailDescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.FileContentMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Subclasses supply the action menu, the result hooks, view setup and how an item opens; T is the
 * item type held by the adapter.
 */
public abstract class AbstractDataFragment<T extends AbstractDescriptionItem> extends
        AbstractBaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        Constants, FileActionListener, LocalCacheValidator.LocalCacheValidatorListener, PagingActivity {

    /** What a caller asks of refresh: reload when the data changed, or refresh what is shown. */
    public enum FragmentRefreshRequest {
        /**
         * RELOAD_IF_REQUIRED checks stored change timestamps and an empty adapter;
         * REFRESH_EXISTING skips that check and refreshes or reloads an existing adapter.
         */
        RELOAD_IF_REQUIRED, REFRESH_EXISTING
    }

    /** What refresh did. */
    public enum FragmentRefreshResult {
        /**
         * NOT_INITIALISED when no change types were given, TO_REFRESH when a reload or refresh was
         * started, IGNORED when nothing was done.
         */
        NOT_INITIALISED, TO_REFRESH, IGNORED
    }

    /**
     * Defers a scrollToPosition call; smoothScroll is passed as its delayed argument, which also
     * refreshes the adapter after the jump.
     */
    protected class ScrollToRunnable implements Runnable {
        private final int position;
        private final boolean smoothScroll;

        public ScrollToRunnable(int position, boolean smoothScroll) {
            this.position = position;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void run() {
            scrollToPosition(position, smoothScroll);
        }
    }

    @Inject
    protected BaseActivityUtils mBaseActivityUtils;

    @Inject
    protected DownloadHelper mDownloadHelper;

    @Inject
    Engine engine;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    FileContentMapper mFileContentMapper;

    @Inject
    LocalCacheValidatorFactory mLocalCacheValidatorFactory;

    @Inject
    DetailFormatter mDetailFormatter;

    @Inject
    FileCacheManager mFileCacheManager;

    @Inject
    FilesFactory mFilesFactory;

    @Inject
    protected ShareOptionsHelper mShareOptionsHelper;

    @Inject
    Provider<BundleHelper> mBundleHelperProvider;

    @Inject
    ErrorListener mErrorListener;

    @Inject
    QueryLogicHelper mQueryLogicHelper;

    @Inject
    protected OfflineAccessManager mOfflineAccessManager;

    @Inject
    UpdateItemInfoActionFactory mUpdateItemInfoFileActionFactory;

    @Inject
    RetrieveDetailsActionFactory mRetrieveDetailsFileActionFactory;

    @Inject
    UpdatePlaylistsAlbumsActionFactory mUpdatePlaylistsAlbumsActionFactory;

    @Inject
    DeleteFileActionFactory mDeleteFileActionFactory;

    @Inject
    WarningFactory mWarningFactory;

    @Inject
    FragmentMenuHelper mFragmentMenuHelper;

    @Inject
    protected OfflineModeManager mOfflineModeManager;

    @Inject
    protected GroupDescriptionItemManager mGDIManager;

    @Inject
    Converter mConverter;

    @Inject
    Resources mResources;

    /**
     * Any FileAction.UPLOAD_ACTION local broadcast reloads the adapter, or sets up the view when
     * none exists; onResult sends that broadcast for action id 3 when this fragment is not added.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAdapter();
        }
    };
    /**
     * Preference keys holding change timestamps. refresh only reacts to a key that is both
     * in this list and in the fragment's "data_change_type_key" argument.
     */
    protected static final String[] DATA_CHANGE_TYPES = new String[] {
            "data_change_type_delete_timestamp", "data_change_type_favorite_timestamp",
            "data_change_type_upload_timestamp", "data_change_type_share_timestamp",
            "data_change_type_album_timestamp", "data_change_type_all_timestamp"

    };

    /**
     * Told loading true when selection mode starts and false when it ends; nulled in onDestroy.
     */
    protected FragmentStatusListener statusListener;

    protected ProgressDialog progressDialog;
    protected Handler handler;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected ListView listView;
    protected GridView gridView;
    protected View emptyView;
    protected TextView textView;

    /**
     * handleItemAction for R.id.dr, notifyObserver and showEmptyView read it without a null check,
     * so it must be set before they run.
     */
    protected ListQueryDto queryDto;
    protected String groupKey;
    protected GroupDescriptionItem groupItem;
    protected boolean sharedFlag;
    /**
     * Read from the finished action's arguments in onResult, false when the key is absent.
     */
    protected boolean delayedDismissDialog;
    /**
     * Reset on every onResult and set only for action id 14.
     */
    protected boolean updatePending;

    /**
     * Set only by pause(); cleared by refresh2, onActivityResult, shouldConfirm and onResult.
     */
    protected boolean paused = false;

    protected PagingActivity pagingActivity;
    protected AlbumsListAdapter albumsAdapter;
    /**
     * Null before the subclass creates it and after onDestroy; most methods here check for null
     * first.
     */
    protected AbstractDescriptionItemAdapter<T> adapter;
    protected DescriptionFilesVisitor filesVisitor;
    protected LocalCacheValidator cacheValidator;

    protected Files files;
    // 2 when the picture is already in the local file cache
    protected int viewMode = 1;
    // the fragment's "MODE" argument: 1 = remote, 2 = local
    protected int mode = 1;
    protected byte displayMode = 0;
    protected int fragmentPosition;
    /**
     * Adapter position of the single item the action mode works on, -1 for none. A long press sets
     * it, selectItem derives it, and closing the mode resets it.
     */
    protected int selectedPosition = -1;
    protected boolean emptyViewShown = false;
    // 1 = grid, 0 = list
    protected byte layoutType = 1;
    /**
     * The first refresh while online is forced to REFRESH_EXISTING, then this flag is cleared.
     */
    protected boolean initialRefresh = true;
    protected DataSetObserver dataSetObserver = null;
    /**
     * Starts at construction time, so only change timestamps stored later trigger a reload.
     */
    protected long lastRefreshTime = System.currentTimeMillis();
    protected int visiblePosition = -1;
    /**
     * Last positive position found by computeVisiblePosition, tried first on the next call.
     */
    protected int cachedPosition = -1;
    protected int lastPosition = -1;

    protected String[] dataChangeTypes;

    protected PermissionController permissionController;

    public AbstractDataFragment() {
        groupKey = null;
        groupItem = null;
        fragmentPosition = -1;
    }

    /**
     * Non-null while the selection mode is open; the callback nulls it only for the mode it
     * created itself.
     */
    protected ActionMode actionMode;

    protected void onPrepareActionMode(ActionMode mode, Menu menu) {

    }

    /**
     * finish() leads to the callback's onDestroyActionMode, which unchecks the pending item and
     * resets the selection. The listener hears false even when no mode was open.
     */
    protected final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (statusListener != null) {
            statusListener.onLoadingChanged(false);
        }
    }

    /**
     * Sets -1 after finishing, so the position is cleared even when no mode was open.
     */
    public final void clearSelection() {
        finishActionMode();
        selectedPosition = -1;
    }

    /** Back closes an open selection; true when it did, so the screen stays. */
    public boolean handleBackKey() {
        if (actionMode == null) {
            return false;
        }
        clearSelection();
        return true;
    }

    /** Back on a picker screen leaves the selection. */
    public void onBackKeyPressed() {
        clearSelection();
    }

    /** The pager must not swipe away while items are being selected. */
    public boolean shouldBlockSwipe() {
        return actionMode != null;
    }

    /**
     * Any open mode is finished first, so its teardown resets the old position before the new one
     * is stored. Returning true consumes the press, so no plain click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        finishActionMode();

        selectedPosition = position;
        startActionMode();

        return true;
    }

    /**
     * Keeps an existing mode instead of starting a second one. The hosting activity must be an
     * AppCompatActivity or the cast throws ClassCastException.
     */
    protected final void startActionMode() {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity)getActivity())
                    .startSupportActionMode(modeCallback);
        }
        if (statusListener != null) {
            statusListener.onLoadingChanged(true);
        }
    }

    /**
     * Makes the framework call onPrepareActionMode again so the menu can reflect the new state.
     */
    protected final void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }
    /**
     * Built during field initialisation, so it already holds this fragment when startActionMode
     * uses it.
     */
    protected ActionMode.Callback modeCallback = new AbstractDataFragment$ModeCallback(this);

    /**
     * Called from onCreateActionMode; returning false stops the mode from being created.
     */
    public abstract boolean createActionMenu(ActionMode mode, Menu menu, MenuInflater inflater);

    /**
     * Receives selectedPosition as its second argument.
     */
    public abstract boolean onMenuItemClicked(MenuItem item, int viewId);

    /**
     * Called during teardown before selectedPosition is set to -1, so the old position is still
     * readable here.
     */
    public abstract boolean resetActionState();

    /**
     * Gets only the request and result combinations that onActivityResult lets through.
     */
    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract boolean onUpdateCompleted();

    protected abstract boolean onPlaylistUpdated();

    /**
     * Its return value becomes onResult's result for action id 1.
     */
    protected abstract boolean handleDeleteResult(FileAction fileAction);

    /**
     * Its return value becomes onResult's result for action id 10.
     */
    protected abstract boolean handleUpdateResult(FileAction fileAction);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All arguments are optional. Without "data_change_type_key", dataChangeTypes stays null
        // and refresh reports NOT_INITIALISED.
        if (getArguments() != null) {
            String groupDescriptionItemKey = getArguments().getString(
                    "group_description_item_key");
            if (groupDescriptionItemKey != null) {
                groupKey = groupDescriptionItemKey;
            }

            if (groupKey != null) {
                // groupItem is loaded only when a key was given; otherwise it stays null as the
                // constructor set it.
                groupItem = mGDIManager.get(groupKey);
            }

            // -1 when the argument is absent, matching the constructor default.
            fragmentPosition = getArguments().getInt("fragment_position", -1);
            dataChangeTypes = getArguments()
                    .getStringArray("data_change_type_key");
        }

        handler = new Handler();

        files = mFilesFactory.createFiles(this);
        setHasOptionsMenu(true);
        emptyView = null;
        IntentFilter filter = new IntentFilter("FileAction.UPLOAD_ACTION");
        // Needs an attached activity; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocalBroadcastManagerReceiverSafely(getActivity(), receiver);
        if (permissionController != null) {
            permissionController.clearContext();
            permissionController = null;
        }

        // A pending FileAction is ended before the fragment goes: for id 1 a DeleteFileAction runs
        // its callback or a DeletePlaylistAction starts its deletion, for id 4 a
        // RetrieveDetailsAction is cancelled, and other ids are left alone.
        if (mDownloadHelper.getFileAction() != null) {
            switch (mDownloadHelper.getFileAction().getActionId()) {
                case 1:
                    if (mDownloadHelper.getFileAction() instanceof DeleteFileAction) {
                        ((DeleteFileAction)mDownloadHelper.getFileAction()).runCallback();
                    } else if (mDownloadHelper.getFileAction() instanceof DeletePlaylistAction) {
                        ((DeletePlaylistAction)mDownloadHelper.getFileAction()).startDeletion();
                    }
                    break;
                case 4:
                    if (mDownloadHelper.getFileAction() instanceof RetrieveDetailsAction) {
                        ((RetrieveDetailsAction)mDownloadHelper.getFileAction()).cancel();
                    }
                    break;
                default:
                    break;
            }
        }
        // Once released and nulled, later calls see no adapter, and reloadAdapter goes through
        // setupView instead.
        if (adapter != null) {
            adapter.loadMore();
            adapter.release();
            adapter = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Dropping these references stops callbacks into hosts that are going away.
        pagingActivity = null;
        statusListener = null;
    }

    /**
     * Request 2 passes RESULT_OK only when the "refresh" extra is true, and also passes results 10
     * and 11; request 3 passes only 10; requests 4 and 8 pass any result; request 5 goes to
     * onIntentResult; other requests are dropped. For example request 2 with RESULT_OK and refresh
     * false reaches no hook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        paused = false;

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent.getExtras()
                        .getBoolean("refresh")) {
                    handleActivityResult(requestCode, resultCode, intent);
                }
            } else if (resultCode == 10
                    || resultCode == 11) {
                handleActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == 3) {
            if (resultCode == 10) {
                handleActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == 4
                || requestCode == 8) {
            handleActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 5) {
            onIntentResult(resultCode, intent);
        }
    }

    /**
     * Empty by default; subclasses override it to receive request 5 results.
     */
    public void onIntentResult(int resultCode, Intent intent) {
    }

    public final void setPagingActivity(PagingActivity pagingActivity) {
        this.pagingActivity = pagingActivity;
    }

    public final void setStatusListener(FragmentStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Only sets the flag that isPaused reports.
     */
    public final void pause() {
        paused = true;
    }

    @Override
    public final void refresh2() {
        // Counterpart of pause.
        paused = false;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Turns off the adapter's loading row before answering true, so for these types the empty view
     * replaces the loading row. Returns false while queryDto is null.
     */
    public boolean shouldShowEmptyView() {
        boolean result = false;
        if (queryDto != null && isEmptyViewType(sharedFlag, queryDto.getTypeOfItem())) {
            if (isLoadingEnabled() && adapter != null) {
                adapter.setLoadingEnabled(false);
            }
            result = true;
        }

        return result;
    }

    /**
     * Shared lists and the share, favourite and selection lists come without a loading row: an
     * empty result there is final, so the empty view is shown instead.
     */
    private static boolean isEmptyViewType(boolean shared, String typeOfItem) {
        return shared || QueryLogicHelper.isShareRootType(typeOfItem) || QueryLogicHelper.isShareByMeType(typeOfItem)
                || QueryLogicHelper.isShareWithMeType(typeOfItem) || QueryLogicHelper.isFavoritesType(typeOfItem)
                || QueryLogicHelper.isSelectedType(typeOfItem);
    }

    public final boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Runs the same permission check as an action with view id R.id.dx. A false result may mean a
     * background update was started rather than a denial.
     */
    protected final boolean checkOpenPermission(final DescriptionItem item) {
        return checkItemPermission(R.id.dx, item);
    }

    /**
     * The controller is built once, with the application context, and cleared in onDestroy.
     * NOT_PERMITTED gives false. NOT_TRANSCODED on an item not downloaded for offline starts an
     * UpdateItemInfoAction with this fragment as listener and also gives false; its outcome
     * arrives through onResult. Any other type gives true.
     */
    private boolean checkItemPermission(int viewId, DescriptionItem descriptionItem) {
        boolean isValid = false;
        if (permissionController == null) {
            permissionController = new PermissionController(getActivity().getApplicationContext(),
                    mLog, mErrorListener);
        }
        PermissionController.PermissionType permission = permissionController.checkPermission(
                PermissionHelper.toPermissionAction(viewId), descriptionItem, viewMode);
        if (permission != PermissionController.PermissionType.NOT_PERMITTED) {
            isValid = true;
            if (permission == PermissionController.PermissionType.NOT_TRANSCODED) {
                if (descriptionItem
                        .getOfflineAccessState() != DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                    UpdateItemInfoAction updateItemInfoAction = mUpdateItemInfoFileActionFactory
                            .create(getActivity(), descriptionItem, viewId);
                    Bundle previewBundle = mBundleHelperProvider.get().buildPreviewBundle(
                            descriptionItem, viewMode, descriptionItem instanceof FolderDescriptionItem,
                            descriptionItem.getFileType());
                    updateItemInfoAction.execute(previewBundle, this);
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    @Override
    public final boolean shouldConfirm(FileAction fileAction) {
        // Clears paused before asking the subclass.
        paused = false;
        return confirmAction();
    }

    protected abstract boolean confirmAction();

    @Override
    public boolean onInput(FileAction fileAction, String s) {
        // Declines every input request.
        return false;
    }

    @Override
    public void onProgress(FileAction fileAction, long progress, long total) {
    }

    @Override
    public final boolean onResult(FileAction fileAction, Object o) {
        // The outcome for each action id is chosen in the switch; ids not listed there give false.
        Bundle bundle;
        boolean result = true;

        bundle = fileAction.getArguments();

        paused = false;
        // The pending action is dropped first, so onDestroy will not finish or cancel an action
        // that has already reported.
        mDownloadHelper.setFileAction(null);

        Activity activity = getActivity();

        bundle = fileAction.getArguments();
        if (bundle != null) {
            // Left unchanged when the action has no arguments.
            delayedDismissDialog = bundle.getBoolean("delayed_dismiss_dialog", false);
        }
        updatePending = false;

        // Ids 2, 3 and 7 return true, id 16 returns true with an activity and false without; ids
        // 1, 10, 13 and 14 return their subclass hook's value.
        switch (fileAction.getActionId()) {
            case 2:
                break;
            case 3:
                // When added, the adapter reloads directly; otherwise an UPLOAD_ACTION broadcast
                // reaches the registered receivers instead.
                if (isAdded()) {
                    reloadAdapter();
                } else {
                    Intent intent = new Intent("FileAction.UPLOAD_ACTION");
                    LocalBroadcastManager.getInstance(gridView.getContext().getApplicationContext()).sendBroadcast(intent);
                }
                break;
            case 1:
                // A DeletePlaylistAction with "collection_names" refreshes the first name, or null
                // when the list is empty, as video unless the message contains "photo". For
                // example the message "Delete 3 photos" gives isVideo false.
                if (fileAction instanceof DeletePlaylistAction && bundle != null
                        && bundle.containsKey("collection_names")) {
                    ArrayList<String> currentResults = bundle
                            .getStringArrayList("collection_names");
                    String groupId = null;
                    if (currentResults != null && currentResults.size() > 0) {
                        groupId = currentResults.get(0);
                    }
                    String message = bundle.getString("message");
                    boolean isVideo = !message.contains("photo");
                    engine.refreshAsync(groupId, isVideo);
                } else {

                    // Any other delete refreshes with no group and isVideo false.
                    engine.refreshAsync(null, false);
                }
                result = handleDeleteResult(fileAction);
                break;
            case 7:
                // With a link already known, the stored view id is acted on at once. Otherwise a
                // LocalCacheValidator is created for that view id with this fragment as listener;
                // onValidationCompleted and onValidationFailed clear it again.
                if (fileAction instanceof UpdateItemInfoAction.UpdateAction) {
                    UpdateItemInfoAction.UpdateAction updateAction = (UpdateItemInfoAction.UpdateAction)fileAction;
                    DescriptionItem descriptionItem = updateAction.getDescriptionItem();
                    int viewId = updateAction.getIndex();
                    if (descriptionItem != null) {
                        if (descriptionItem.getLinkFound()) {
                            handleItemResult(viewId, descriptionItem);
                        } else {
                            // Skipped when detached, since the validator needs this fragment's
                            // activity.
                            if (getActivity() != null) {
                                // requesting link
                                cacheValidator = mLocalCacheValidatorFactory
                                        .create(this, viewId);
                                cacheValidator.validate(descriptionItem);
                            }
                        }
                    }
                }
                break;
            case 10:
                // The boolean is true only for item_type PICTURE_ALBUMS, GALLERY_ALBUMS or
                // PLAYLISTS.
                boolean collectionBundle = bundle != null ? isCollectionBundle(bundle) : false;
                engine.refreshAsync(
                        ((UpdatePlaylistsAlbumsAction)fileAction)
                                .getArguments().getString("collection_name"), collectionBundle);
                result = handleUpdateResult(fileAction);
                break;
            case 13:
                collectionBundle = bundle != null ? isCollectionBundle(bundle) : false;
                String groupId = null;
                // Unlike id 10, the name is read only from an UpdatePlaylistsAlbumsAction; any
                // other action refreshes with null.
                if (fileAction instanceof UpdatePlaylistsAlbumsAction) {
                    groupId = ((UpdatePlaylistsAlbumsAction)fileAction)
                            .getArguments().getString("collection_name");
                }
                engine.refreshAsync(groupId, collectionBundle);
                result = onPlaylistUpdated();
                break;
            case 14:
                updatePending = true;
                result = onUpdateCompleted();
                break;
            case 16:
                if (activity == null) {
                    result = false;
                    break;
                }
                // Posted to the UI thread, where adapter change notifications must run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * A null bundle or a missing key gives false; for example "PLAYLISTS" gives true and any value
     * outside the three names gives false.
     */
    private static boolean isCollectionBundle(Bundle bundle) {
        boolean ret = false;
        if (bundle != null && bundle.containsKey("item_type")) {
            String id = bundle
                    .getString("item_type");
            if ("PICTURE_ALBUMS".equals(id)
                    || "GALLERY_ALBUMS".equals(id)
                    || "PLAYLISTS".equals(id)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The menu item's id is used as the view id, so menu entries and other callers share one
     * dispatch.
     */
    public final boolean handleMenuItem(MenuItem item, DescriptionItem descriptionItem, int position) {
        return handleItemAction(item.getItemId(), descriptionItem, position);
    }

    /**
     * Returns true when the item is null or fails the permission check, and for each handled view
     * id. It returns false for an unmatched view id, or when R.id.dE finds no first share
     * resource.
     */
    private boolean handleItemAction(final int viewId, DescriptionItem item, final int position) {
        boolean result = true;

        if (item != null && checkItemPermission(viewId, item)) {
            final boolean isCopyrighted = item.getCopyrighted();
            final BundleHelper bundleHelper = mBundleHelperProvider.get();

            FileAction fileAction;

            if (viewId == R.id.dF) {
                if (isCopyrighted) {
                    mBaseActivityUtils
                            .startCopyRightActivity(getActivity(), Constants.CopyRightActionType.SEND);
                } else {
                    mShareOptionsHelper.share(getActivity(),
                            item);
                }
            } else if (viewId == R.id.dx || viewId == R.id.context_primary) {
                openDescriptionItem(item);
            } else if (viewId == R.id.dC) {
                // resetGroupItem runs first so the bundle and the update action use the current
                // groupItem; the item is flagged deleted before the bundle is built.
                resetGroupItem();
                item.setDeleted(true);
                Bundle groupUpdateBundle = bundleHelper.buildGroupUpdateBundle(item,
                        groupItem, 0, position, true);
                mDownloadHelper.setFileAction(mUpdatePlaylistsAlbumsActionFactory
                        .create(getActivity(), groupItem, true));
                mDownloadHelper.getFileAction().execute(groupUpdateBundle, this);
            } else if (viewId == R.id.dr) {
                // Needs queryDto, whose item type goes into the bundle.
                Bundle itemBundle = bundleHelper.buildItemBundle(item, queryDto.getTypeOfItem(),
                        position, true);
                mDownloadHelper.setFileAction(mDeleteFileActionFactory.create(getActivity()));
                fileAction = mDownloadHelper.getFileAction();
                fileAction.execute(itemBundle, this);
            } else if (viewId == R.id.du) {
                // These collection types get a details screen built locally; any other item
                // fetches its details through a RetrieveDetailsAction.
                if (item instanceof TimeLineDescriptionItem
                        || item instanceof PictureAlbumsDescriptionItem
                        || item instanceof GalleryAlbumsDescriptionItem
                        || item instanceof VideoCollectionsDescriptionItem) {
                    CollectionDetailDescriptionItem collectionItem = new CollectionDetailDescriptionItem();
                    if (item instanceof TimeLineDescriptionItem) {
                        // Timeline names are formatted with R.string.uv; the other collections use
                        // their name as it is.
                        String formattedCollectionName = ((TimeLineDescriptionItem)item)
                                .getFormattedCollectionName(mDetailFormatter, mResources.getString(R.string.uv));
                        collectionItem.setCollectionName(formattedCollectionName);
                    } else {
                        collectionItem.setCollectionName(item.getCollectionName());
                    }
                    collectionItem.setNumberOfElements(item.getNumberOfElements());

                    // Timelines keep "info" as subtitle; albums and galleries use R.string.oV,
                    // video collections R.string.ph.
                    String subtitle = "info";
                    if (item instanceof PictureAlbumsDescriptionItem
                            || item instanceof GalleryAlbumsDescriptionItem) {
                        subtitle = getString(R.string.oV);
                    } else if (item instanceof VideoCollectionsDescriptionItem) {
                        subtitle = getString(R.string.ph);
                    }
                    collectionItem.setSubtitle(subtitle);
                    collectionItem.setCreationDate(item.getCreationDate());

                    DetailDescriptionVisitorImpl visitor = new DetailDescriptionVisitorImpl(
                            getActivity());
                    collectionItem.accept(mDetailFormatter, visitor);
                    Bundle b = new Bundle();
                    b.putSerializable("serializable_list_of_icon_items", visitor.getIcons());
                    b.putString("name", visitor.getTitle());
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Bundle previewBundle = BundleHelper.buildPreviewBundle(
                            item, viewMode, item instanceof FolderDescriptionItem,
                            item.getFileType());

                    // The share DTO is copied into the bundle whenever arguments exist, even when
                    // it is null.
                    if (getArguments() != null) {
                        previewBundle.putSerializable("share_item_dto",
                                (ShareDescriptionItem)getArguments().getSerializable("share_item_dto"));
                    }

                    previewBundle.putString("action_file_info",
                            getString(R.string.detail_loading));
                    // Stored before it runs, so onDestroy can cancel it under action id 4.
                    mDownloadHelper.setFileAction(
                            mRetrieveDetailsFileActionFactory.create(getActivity()));
                    mDownloadHelper.getFileAction().execute(previewBundle, this);
                }
            } else if (viewId == R.id.ds || viewId == R.id.context_download) {
                mDownloadHelper.downloadItem(item, false, false);
            } else if (viewId == R.id.context_rename) {
                renameItem(item);
            } else {
                // Only with exactly one item and a share DTO argument; a missing DTO returns true
                // without any action.
                if (viewId == R.id.dE && getItemCount() == 1 && getArguments() != null) {
                    ShareDescriptionItem shareItem = (ShareDescriptionItem)getArguments()
                            .getSerializable("share_item_dto");
                    if (shareItem == null) {
                        return result;
                    }
                    ShareResourceDescriptionItem resource =
                            shareItem.getResources().get(0);
                    if (resource != null) {
                        // Playlists and folders also pass the item's file name; other types pass
                        // no name.
                        if ("playlist"
                                .equalsIgnoreCase(resource.getType())
                                || "folder"
                                .equalsIgnoreCase(resource.getType())) {
                            openReportAbuse(resource, item.getFileName());
                        } else {
                            openReportAbuse(resource,  null);
                        }
                        return result;
                    }
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Used for R.id.dx, R.id.context_primary and for R.id.dx after a successful link or cache
     * check.
     */
    protected abstract void openDescriptionItem(DescriptionItem item);

    /**
     * Asks for the file's new name, its own filled in, and moves the file to that name in its folder through the
     * cloud SDK; once the server has it, the list is read again.
     */
    private void renameItem(final DescriptionItem item) {
        final EditText nameEditText = new EditText(getActivity());
        nameEditText.setText(item.getFileName());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.rename_title).setView(nameEditText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old key uses the unchanged file name and the new key uses the edited
                        // text, both in the same parent folder.
                        PDFileKey from = fileKey(item, item.getFileName());
                        // Captured at click time because onEnd later runs its hook on this
                        // activity.
                        final Activity activity = getActivity();
                        try {
                            ((IPDFileStorageManager) CloudSDK.getInstance().getPDStorageManager(from.getRepositoryKey(),
                                    EDataClassKey.FILE)).move(from, fileKey(item, nameEditText.getText().toString()),
                                    new IPDFileStorageManager.IPDFileStorageCallback() {
                                @Override
                                public void onStart(String tag, IPDFileKey key) {
                                }

                                @Override
                                public void onProgress(String tag, IPDFileKey key, IPDStorageProgressInfo info) {
                                }

                                @Override
                                public void onError(String tag, IPDFileKey key, PDStorageManagerException err) {
                                    // Failures are only logged; the dialog is already closed.
                                    mLog.e("rename failed", err);
                                }

                                @Override
                                public void onEnd(String tag, IPDFileItem renamed) {
                                    // The subclass hook runs on the UI thread of the activity
                                    // captured at click time.
                                    activity.runOnUiThread(() -> onUpdateCompleted());
                                }
                            });
                        } catch (CloudSDKException e) {
                            mLog.e("rename failed", e);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The key of the item's repository file of that name in the item's folder. */
    private static PDFileKey fileKey(DescriptionItem item, String name) {
        // A slash is added only when the parent lacks one: "/Photos" with "a.jpg" gives
        // "/Photos/a.jpg", and so does "/Photos/". The same path fills both key arguments.
        String parent = item.getParentFolderPath();
        String path = (parent.endsWith("/") ? parent : parent + "/") + name;
        PDFileKey key = new PDFileKey(path, path);
        key.setRepository(item.getRepoName());
        return key;
    }

    public final String getTypeOfItem() {
        // Null until queryDto is set.
        return queryDto == null ? null : queryDto.getTypeOfItem();
    }

    /**
     * The visitor's group is cleared, the group is looked up again by key, then stored back under
     * a key rebuilt from the item so key and item stay in step. Without a group item the visitor
     * keeps none; filesVisitor must already exist.
     */
    protected final void resetGroupItem() {
        filesVisitor.setGroupItem((GroupDescriptionItem)null);
        if (groupKey != null) {
            groupItem = mGDIManager.get(groupKey);
        }
        if (groupItem != null) {
            filesVisitor.setGroupItem(groupItem);
            groupKey = GroupDescriptionItemManager.buildKey(groupItem);
            mGDIManager.put(groupKey, groupItem);
        }
    }

    /**
     * Goes through handleItemAction, so the permission check applies.
     */
    public final void deleteItem(DescriptionItem item, int position) {
        handleItemAction(R.id.dr, item, position);
    }

    /**
     * Also runs the permission check; the group update reuses handleItemAction's R.id.dC branch.
     */
    public final void deleteCollectionItem(DescriptionItem item, int position) {
        handleItemAction(R.id.dC, item, position);
    }

    /**
     * With resetGroupItem every item is flagged deleted and the group is updated using fileCount;
     * otherwise a multi-item delete runs. Nothing happens without an activity.
     */
    public final void deleteItems(ArrayList<DescriptionItem> items,
                                  boolean resetGroupItem, final int fileCount) {
        FileAction fileAction;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (resetGroupItem) {
                for (DescriptionItem descriptionItem : items) {
                    descriptionItem.setDeleted(true);
                }

                resetGroupItem();
                Bundle bundle = mBundleHelperProvider.get()
                        .buildGroupItemsBundle(items, groupItem, 0, fileCount, true);
                mDownloadHelper.setFileAction(mUpdatePlaylistsAlbumsActionFactory
                        .create(activity, groupItem, true));
                mDownloadHelper.getFileAction().execute(bundle, this);
            } else {
                Bundle bundle = mBundleHelperProvider.get().buildMultiItemBundle(items, true);
                mDownloadHelper.setFileAction(mDeleteFileActionFactory.create(activity));
                fileAction = mDownloadHelper.getFileAction();
                fileAction.execute(bundle, this);
            }
        }
    }

    /**
     * The action is stored before it starts, so onDestroy can end it and onResult can clear it.
     */
    public final void deleteQuery(Bundle bundle, QueryDto queryDto) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            DeleteFileAction fileAction = mDeleteFileActionFactory.create(activity);
            mDownloadHelper.setFileAction(fileAction);
            fileAction.startForQuery(bundle, queryDto, this);
        }
    }

    /**
     * Only R.id.dx and R.id.ds are carried on after a link or cache check; any other view id is
     * dropped.
     */
    private void handleItemResult(int viewId, DescriptionItem item) {
        if (viewId == R.id.dx) {
            openDescriptionItem(item);
        } else if (viewId == R.id.ds) {
            mDownloadHelper.downloadItem(item, false, false);
        }
    }

    public final boolean isEmptyViewShown() {
        return emptyViewShown;
    }

    protected abstract void setupView(View view);

    /**
     * Null without an adapter, while getItemCount gives 0.
     */
    protected final List<T> getItems() {
        return adapter != null ? adapter.getItems() : null;
    }

    public final int getItemCount() {
        return adapter != null ? adapter.getItems().size() : 0;
    }

    /**
     * Only an activity implementing FragmentDataSetObserver is told; queryDto must be set.
     */
    protected void notifyObserver(final int index) {
        Activity activity = getActivity();
        if (activity instanceof FragmentDataSetObserver) {
            FragmentDataSetObserver observer = (FragmentDataSetObserver)activity;
            queryDto.getCollectionName();
            observer.onDataChanged(index);
        }
    }

    /**
     * Unchecks only the item at selectedPosition. When no item is found there, the position is
     * left unchanged.
     */
    protected void clearPendingItem() {
        if (selectedPosition != -1 && adapter != null) {
            T item = adapter.peekItemAt(selectedPosition);

            if (item != null) {
                adapter.setItemChecked(item, false);
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** The checked items, in list order; empty without an adapter. */
    protected final List<T> getSelectedItems() {
        List<T> selected = new ArrayList<T>();
        if (adapter != null) {
            for (T item : adapter.getItems()) {
                if (adapter.isItemChecked(item)) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * Builds the whole selected list to answer, so its cost grows with the item count.
     */
    public final boolean hasSelection() {
        return !getSelectedItems().isEmpty();
    }

    /**
     * Loops over the separate list from getSelectedItems, so unchecking items does not change the
     * list being walked.
     */
    protected final void clearCheckedItems() {
        if (adapter != null) {
            for (T item : getSelectedItems()) {
                adapter.setItemChecked(item, false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public final AbstractDescriptionItemAdapter<T> getAdapter() {
        return adapter;
    }

    public final int getTotalCount() {
        // Paged total from the adapter; refresh treats 0 as having no data yet.
        return adapter == null ? 0 : adapter.getTotalPaged();
    }

    public final boolean isLoadingEnabled() {
        return adapter != null && adapter.isLoadingEnabled();
    }

    /**
     * Returns false without changing anything when the row has no R.id.ma view, there is no
     * adapter, or loading is off. Otherwise the row's R.id.ma visibility is kept in step with the
     * checked state.
     */
    protected final boolean toggleItemSelection(View view, T item) {
        boolean result = true;

        View frame = null;
        if (view != null) {
            frame = view.findViewById(R.id.ma);
        }
        if (frame == null || adapter == null
                || !isLoadingEnabled()) {
            result = false;
        } else {
            if (!adapter.isItemChecked(item)) {
                frame.setVisibility(View.VISIBLE);
                adapter.setItemChecked(item, true);
            } else {
                frame.setVisibility(View.GONE);
                adapter.setItemChecked(item, false);
            }
        }

        return result;
    }

    /**
     * The tag stores the checked count, which lets the mode callback accept clicks with no
     * selectedPosition. For example three checked items give the title from R.string.rC with 3 and
     * the tag 3.
     */
    protected final void updateActionModeTitle(ActionMode mode) {
        if (mode != null && adapter != null) {
            int itemCount = 0;
            List<T> items = getSelectedItems();
            if (items != null) {
                itemCount = items.size();
            }
            mode.setTitle(getString(R.string.rC, itemCount));
            mode.setTag(Integer.valueOf(itemCount));
        }
    }

    /**
     * viewMode is reset to 1 on each call and raised to 2 only for a picture whose cache entry
     * exists. The cache key is the hashed content token plus the extension of the name after
     * appendExtension; a name with no extension uses "tmp".
     */
    protected final void selectItem(int position, T item) {
        if (adapter != null) {
            viewMode = 1;
            if (item instanceof PictureDescriptionItem) {
                PictureDescriptionItem piItem = (PictureDescriptionItem)item;

                String ct = null;
                if (piItem.getContentType() != null) {
                    ct = piItem.getContentType().getType();
                }
                String fileName = piItem.getFileName();

                String appendFileType = "";

                // Only image/ and video/ content types choose a type for appendExtension; any
                // other passes an empty string.
                if (!TextUtils.isEmpty(ct)) {
                    if (ct.startsWith("image/")) {
                        appendFileType = "PICTURE";
                    } else if (ct.startsWith("video/")) {
                        appendFileType = "MOVIE";
                    }
                }

                fileName = ApiConfigManager.appendExtension(fileName, appendFileType);
                String extension = Path.retrieveExtension(fileName);
                if (TextUtils.isEmpty(extension)) {
                    extension = "tmp";
                }

                if (!TextUtils.isEmpty(item.getContentToken())) {
                    String hashUrl = mFileContentMapper.hashKey(item.getContentToken());
                    String key = hashUrl + "." + extension;
                    FileCacheInfo fileInfo = mFileCacheManager.getFileCacheInfo(key);
                    if (fileInfo != null && fileInfo != null) {
                        viewMode = 2;
                    }
                }
            }

            // A checked item becomes the selected position directly.
            if (item != null && adapter.isItemChecked(item)) {
                selectedPosition = position;
            } else {
                List<T> items = null;

                if (adapter != null) {
                    items = adapter.getItems();
                }

                // Otherwise a position is derived only when the list holds exactly one item; any
                // other count gives -1.
                boolean foundItem = items != null && items.size() == 1;

                if (foundItem) {
                    if (adapter != null) {
                        int itemPosition = ((adapter
                                .getItemPosition(items.get(0))));
                        if (itemPosition != -1) {
                            // With a header the adapter position is kept, without one it moves
                            // down by one: 4 gives 4 or 3; a missing item keeps -1.
                            selectedPosition = adapter.isHeaderEnabled() ? itemPosition : itemPosition - 1;
                        } else {
                            selectedPosition = itemPosition;
                        }
                    }
                } else {
                    selectedPosition = -1;
                }
            }
        }
    }

    /**
     * Turning loading off refreshes the pages first; either way the adapter redraws.
     */
    protected void setLoadingState(boolean loading) {
        if (adapter != null) {
            if (!loading) {
                adapter.refreshPages();
            }

            adapter.setLoadingEnabled(loading);
            adapter.notifyDataSetChanged();
        }
    }

    public final AbstractDataFragment.FragmentRefreshResult refresh(AbstractDataFragment.FragmentRefreshRequest request) {
        if (dataChangeTypes == null) {
            return AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED;
        }

        boolean shouldRefresh = false;
        // The first online call skips the timestamp check and refreshes what exists; while offline
        // the flag stays set for a later online call.
        if (initialRefresh && !mOfflineModeManager.isOfflineMode()) {
            request = AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING;
            initialRefresh = false;
        }

        if (request != AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING) {
            // A key counts only when it is in both lists and its stored time is later than
            // lastRefreshTime. For example "data_change_type_upload_timestamp" stored at 5000 with
            // lastRefreshTime 4000 sets shouldRefresh.
            for (String fragmentDataChangeType : DATA_CHANGE_TYPES) {
                for (String databaseChangeType : dataChangeTypes) {
                    // Missing keys read as 0, which is never later than lastRefreshTime.
                    long refreshTime = mPep.getLongOrDefault(databaseChangeType, 0L);
                    if (fragmentDataChangeType.equals(databaseChangeType) &&
                            refreshTime > lastRefreshTime) {
                        shouldRefresh = true;
                        break;
                    }
                }
            }

            // Applies only to RELOAD_IF_REQUIRED: an empty adapter always reloads, whatever the
            // timestamps say.
            if (getTotalCount() == 0) {
                // if we have no data for this type then we definitely should get it
                shouldRefresh = true;
            }
        }

        if (shouldRefresh) {
            // Saves the on-screen position, stamps the time and reloads.
            refreshVisiblePosition();
            return AbstractDataFragment.FragmentRefreshResult.TO_REFRESH;
        }

        // Without an adapter, an attached fragment sets up its view through markRefreshed, while a
        // detached one is ignored.
        if (adapter == null) {
            if (getActivity() == null) {
                return AbstractDataFragment.FragmentRefreshResult.IGNORED;
            } else {
                markRefreshed();
                return AbstractDataFragment.FragmentRefreshResult.TO_REFRESH;
            }
        } else if (request == AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING) {
            // Loaded items are refreshed in place; an adapter with nothing loaded is reloaded from
            // the start.
            if (adapter.getLoadedCount() > 0) {
                adapter.refresh();
            } else {
                adapter.reload();
            }
            return AbstractDataFragment.FragmentRefreshResult.TO_REFRESH;
        }
        return AbstractDataFragment.FragmentRefreshResult.IGNORED;
    }

    protected final void refreshVisiblePosition() {
        int savedState = computeVisiblePosition();
        // Stored before markRefreshed reloads, so the position survives the reload.
        visiblePosition = savedState;

        markRefreshed();
    }

    public final void markRefreshed() {
        // Stamping before the reload means only changes saved after this moment trigger the next
        // refresh.
        lastRefreshTime = System.currentTimeMillis();
        reloadAdapter();
    }

    /**
     * Returns -1 when the view for layoutType is missing. Otherwise it tries cachedPosition, or
     * the first visible row when none is cached, and returns it only when positive and on screen.
     * For example cachedPosition 12 with rows 10 to 20 visible returns 12; with rows 30 to 40 it
     * returns -1 but keeps 12 cached.
     */
    protected final int computeVisiblePosition() {
        if (layoutType == 1) {
            if (gridView == null) {
                return -1;
            }
        } else if (layoutType == 0) {
            if (listView == null) {
                return -1;
            }
        }
        int visiblePosition;
        int firstVisibleItem;
        int lastVisibleItem;
        visiblePosition = cachedPosition;
        if (layoutType == 1) {
            if (visiblePosition == -1) {
                visiblePosition = gridView.getFirstVisiblePosition();
            }
            firstVisibleItem = gridView.getFirstVisiblePosition();
            lastVisibleItem = gridView.getLastVisiblePosition();
        } else {
            if (visiblePosition == -1) {
                visiblePosition = listView.getFirstVisiblePosition();
            }
            firstVisibleItem = listView.getFirstVisiblePosition();
            lastVisibleItem = listView.getLastVisiblePosition();
        }
        Object[] fields = new Object[]{visiblePosition, firstVisibleItem, lastVisibleItem};
        if (visiblePosition > 0) {
            cachedPosition = visiblePosition;
            if (visiblePosition >= firstVisibleItem && visiblePosition <= lastVisibleItem) {
                return visiblePosition;
            }
        }
        return -1;
    }


    /**
     * Needs a non-null adapter, queryDto and listView. The view goes into R.id.cT when present,
     * otherwise into the root, and is only added when the query has a type.
     */
    public void showEmptyView(String title) {
        ViewGroup parentContent;

        View root = getView();
        if (root instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup)root;

            View contentView = rootView.findViewById(R.id.cT);

            // Falls back to the root when R.id.cT is absent or is not a ViewGroup.
            if (contentView instanceof ViewGroup) {
                parentContent = (ViewGroup)contentView;
            } else {
                parentContent = rootView;
            }

            ViewGroup.LayoutParams newParams = BaseActivityUtils.convertLayoutParams(
                    parentContent.getLayoutParams(),
                    Gravity.CENTER, new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on each call, and any child with id R.id.eH is removed first.
            emptyView = inflater.inflate(R.layout.bc, null);

            View old = parentContent.findViewById(R.id.eH);
            if (old != null) {
                parentContent.removeView(old);
            }

            TextView emptyTitle = (TextView)emptyView.findViewById(R.id.eJ);
            TextView emptyText = (TextView)emptyView.findViewById(R.id.eK);
            ImageView emptyIcon = (ImageView)emptyView.findViewById(R.id.eI);

            // Text comes from the adapter's query field and the title from the argument; only the
            // share root type replaces both.
            emptyText.setText(adapter.getQueryField());

            emptyTitle.setText(title);

            String type = queryDto.getTypeOfItem();

            // A type matching no branch keeps the layout's own icon but is still added.
            if (type != null) {
                if (QueryLogicHelper.isPictureType(type)) {
                    emptyIcon.setImageResource(R.drawable.av);
                } else if (QueryLogicHelper.isVideoType(type)) {
                    emptyIcon.setImageResource(R.drawable.cX);
                } else if (QueryLogicHelper.isPictureAlbum(true, type) ||
                        QueryLogicHelper.isGalleryType(type) &&
                                !QueryLogicHelper.isAlbumQuery(createQuery("GALLERY_WITH_SPECIFIC_ALBUM"))) {
                    emptyIcon.setImageResource(R.drawable.ay);
                } else if (QueryLogicHelper.isAlbumQuery(createQuery("GALLERY_WITH_SPECIFIC_ALBUM"))
                        && QueryLogicHelper.isGalleryType(type)) {
                    emptyIcon.setImageResource(R.drawable.at);
                } else if (QueryLogicHelper.isPlaylists(true, type) ||
                        QueryLogicHelper.isSongListType(type)) {
                    emptyIcon.setImageResource(R.drawable.au);
                } else if (QueryLogicHelper.isDocumentType(type) ||
                        "BROWSE FOLDER".equals(type)) {
                    emptyIcon.setImageResource(R.drawable.ar);
                } else if (QueryLogicHelper.isShareRootType(type)) {
                    emptyIcon.setImageResource(R.drawable.at);
                    emptyText.setText(R.string.wn);
                    emptyTitle.setText(R.string.xo);
                }
                parentContent.addView(emptyView, newParams);
                listView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Hides and drops the view only while emptyViewShown is set. The list's empty view is cleared
     * in every case, so listView must not be null.
     */
    public void hideEmptyView() {
        if (emptyViewShown && emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyView = null;
            emptyViewShown = false;
        }
        listView.setEmptyView(null);
    }

    /**
     * Without an adapter the subclass sets up the view instead, given a null view.
     */
    protected final void reloadAdapter() {
        if (adapter != null) {
            adapter.refreshPages();
            adapter.reload();
        } else {
            setupView(null);
        }
    }

    /**
     * Removes only the item at that position instead of reloading everything.
     */
    protected final void refreshAdapterFrom(int position) {
        if (adapter != null) {
            adapter.refreshPages();
            adapter.removeItem(position);
        } else {
            setupView(null);
        }
    }

    /**
     * layoutType values other than 0 and 1 scroll nothing; delayed also refreshes the adapter
     * afterwards.
     */
    protected void scrollToPosition(final int position, boolean delayed) {
        if (layoutType == 1) {
            if (gridView != null) {
                gridView.setSelection(position);
            }
        } else if (layoutType == 0 && listView != null) {
            listView.setSelection(position);
        }

        if (delayed && adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Paging reads its extras straight from the fragment arguments.
     */
    @Override
    public Bundle getExtras() {
        return getArguments();
    }

    public final void openReportAbuse(ShareResourceDescriptionItem resource, String resourceName) {
        Intent reportAbuseIntent = new Intent(getActivity(), ReportAbusiveContentScreenActivity.class);
        reportAbuseIntent.putExtra("share_item_dto", resource);
        // The name extra is added only when it is not null.
        if (resourceName != null) {
            reportAbuseIntent.putExtra("resource_name", resourceName);
        }
        startActivity(reportAbuseIntent);
    }

    /**
     * Not cancelable, so it stays until code dismisses it; a null text shows no message, and each
     * call replaces the stored dialog.
     */
    protected final void showProgressDialog(String text) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(getActivity());
        if (text != null) {
            progressDialog.setMessage(text);
        }
        progressDialog.show();
    }

    @Override
    public final void onValidationFailed(DescriptionItem item, Object extras) {
        Activity activity = getActivity();
        if (activity != null) {
            // Bytes are turned into KB by integer division, for example 2,100,000 bytes gives
            // 2050. At or above the configured maximum the too-large error shows, otherwise the
            // transcode error. The validator is dropped in either case.
            if (item.getSize() / 1024L >= mApiConfigManager.getMaxTranscodeSizeKb()) {
                mBaseActivityUtils.showSongTooLargeError(item);
            } else {
                mBaseActivityUtils.showTranscodeError(item);
            }
        }
        cacheValidator = null;
    }

    @Override
    public final void onValidationCompleted(int viewId, DescriptionItem item,
                                            Object extras) {
        // Carries on the original view id, then drops the validator.
        handleItemResult(viewId, item);
        cacheValidator = null;
    }
}
