/*
 * Shows the recently played songs from a play-now adapter, drives playback through a bound
 * MusicService, and offers a contextual action mode for selection and file actions. onCreate reads
 * arguments and builds the progress dialog. onCreateView creates the adapter and its observer and
 * loads the saved scroll position. onStart starts and binds the service, and onStop unbinds it,
 * while onPause and onResume detach and reattach the fragment as a player listener and save the
 * scroll position. A long click starts ModeCallback, whose clicks run onActionItemSelected, and
 * file actions report back through onResult, which refreshes the list and starts follow-up tasks
 * for favourites.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask$PlayNowTaskCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.AsyncTask$Status;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapter;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ProgressNotification;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public class RecentlyPlayedSongsFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Constants, FileActionListener, MusicPlayerListener, PlayNowAdapter.PlayNowApdaterListener, ProgressNotification {
    /**
     * Set when the service connects and cleared when it disconnects. Every use checks it for null
     * first.
     */
    protected MusicService musicService;
    protected ListView listView;
    protected PlayNowAdapter adapter;
    protected PermissionController permissionController;
    protected MusicControlsView musicControlsView;
    protected ActionMode actionMode;
    /**
     * Adapter position that the action menu targets, with -1 meaning none. It is written by taps,
     * long clicks and clearSelection, and is read by ModeCallback.
     */
    protected int selectedPosition;
    /**
     * Saved first visible row and its top offset. They are loaded from preferences in onCreateView
     * and written in onPause. A savedPosition of -1 means there is nothing to restore.
     */
    protected int savedPosition;
    protected int savedTop;
    @Inject
    Provider<BundleHelper> mBundleHelperProvider;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    DownloadHelper mDownloadHelper;
    @Inject
    ErrorListener mErrorListener;
    @Inject
    FavoriteFileActionFactory mFavoriteFileActionFactory;
    @Inject
    FragmentMenuHelper mFragmentMenuHelper;
    @Inject
    OfflineAccessManager mOfflineAccessManager;
    @Inject
    protected OfflineModeManager mOfflineModeManager;
    @Inject
    PreferencesEndPoint mPep;
    @Inject
    PlayNowAdapterFactory mPlayNowAdapterFactory;
    @Inject
    PlayNowTaskFactory mPlayNowTaskFactory;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    RetrieveDetailsActionFactory mRetrieveDetailsActionFactory;
    @Inject
    ShareOptionsHelper mShareOptionsHelper;
    @Inject
    UpdateItemInfoActionFactory mUpdateItemInfoActionFactory;
    @Inject
    VaultSyncManager mVaultSyncManager;
    protected FragmentStatusListener fragmentStatusListener;
    protected Dialog progressDialog;
    protected ProgressDialog waitDialog;
    private TextView emptyTextView;
    /**
     * Created in onServiceConnected before the fragment registers as a listener, so onProgress,
     * which only the service calls, finds it set.
     */
    RecentlyPlayedSongsFragment$PlayerProgressRunnable playerProgressRunnable;
    /**
     * Last track reported by the service. onProgress compares it by identity to decide on a header
     * redraw, and removeItem compares it with equals to decide whether to skip first.
     */
    private PlayNowDescriptionItem currentItem;
    private RecentlyPlayedSongsFragment$PlayNowAdapterDataSetObserver dataSetObserver;
    protected FileAction fileAction = null;
    /**
     * Bound to the thread that constructs the fragment. It only posts the delayed scroll restore.
     */
    private final Handler handler = new Handler();
    protected boolean showMusicControls = true;
    protected ActionMode.Callback actionModeCallback = new RecentlyPlayedSongsFragment$ModeCallback(this);
    /**
     * Rows captured when a favourite action starts. onResult consumes them and clears the list.
     */
    protected List<PlayNowDescriptionItem> favoriteItems = new ArrayList();
    protected PlayNowTask playNowTask = null;
    /**
     * True from a long click until the action mode is destroyed. While it is true, further long
     * clicks are swallowed.
     */
    boolean selectionMode = false;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log log = RecentlyPlayedSongsFragment.this.mLog;
            RecentlyPlayedSongsFragment.this.playerProgressRunnable = new RecentlyPlayedSongsFragment$PlayerProgressRunnable(RecentlyPlayedSongsFragment.this);
            // The binder is cast to the service's local binder, which works only for a service in
            // the same process.
            RecentlyPlayedSongsFragment.this.musicService = ((MusicService$LocalBinder) service).service;
            RecentlyPlayedSongsFragment.this.musicService.addListener(RecentlyPlayedSongsFragment.this);
            if (RecentlyPlayedSongsFragment.this.musicControlsView != null) {
                RecentlyPlayedSongsFragment.this.musicControlsView.setMusicService(RecentlyPlayedSongsFragment.this.musicService);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log log = RecentlyPlayedSongsFragment.this.mLog;
            if (RecentlyPlayedSongsFragment.this.musicService != null) {
                RecentlyPlayedSongsFragment.this.musicService.removeListener(RecentlyPlayedSongsFragment.this);
            }
            RecentlyPlayedSongsFragment.this.musicService = null;
            if (RecentlyPlayedSongsFragment.this.musicControlsView != null) {
                // musicService is already null here, so the controls are detached from the
                // service.
                RecentlyPlayedSongsFragment.this.musicControlsView.setMusicService(RecentlyPlayedSongsFragment.this.musicService);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Object[] objArr = new Object[1];
        objArr[0] = this;
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The "show_music_controls" argument can hide the controls view. It defaults to true.
            this.showMusicControls = getArguments().getBoolean("show_music_controls", this.showMusicControls);
        }
        final Activity activity = getActivity();
        if (activity != null) {
            // Built on the UI thread. Any earlier progress dialog is dismissed before the field is
            // replaced, so an old dialog is not left showing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecentlyPlayedSongsFragment.this.hideProgress();
                    RecentlyPlayedSongsFragment.this.progressDialog = null;
                    RecentlyPlayedSongsFragment.this.progressDialog = RecentlyPlayedSongsFragment.this.mDialogFactory.createPlainProgressDialog(activity, false, null, null);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With no container, null is returned and none of the setup below runs, so listView and
        // the observer stay unset.
        if (container != null) {
            v = inflater.inflate(R.layout.recently_played_songs, null);
            this.listView = (ListView) v.findViewById(R.id.song_list);
            this.listView.setSelector(R.drawable.list_selector);
            this.listView.setOnItemLongClickListener(this);
            registerForContextMenu(this.listView);
            this.musicControlsView = (MusicControlsView) v.findViewById(R.id.music_controls);
            if (!this.showMusicControls) {
                this.musicControlsView.setVisibility(View.GONE);
            }
            Activity activity = getActivity();
            if (activity != null) {
                this.emptyTextView = (TextView) ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.empty_list_text, null);
            }
            FragmentActivity activity2 = getActivity();
            // The adapter outlives view recreation and is only created when none exists yet.
            if (this.adapter == null && activity2 != null) {
                this.adapter = this.mPlayNowAdapterFactory.createAdapter((PagingActivity) getActivity(), this);
            }
            this.dataSetObserver = new RecentlyPlayedSongsFragment$PlayNowAdapterDataSetObserver(this);
            // A fresh observer is registered for each view and unregistered in onDestroyView, so
            // it never outlives the list it updates.
            this.adapter.registerDataSetObserver(this.dataSetObserver);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
            registerForContextMenu(this.listView);
            refresh();
            // The defaults -1 and 0 mean no scroll position was saved.
            this.savedPosition = this.mPreferencesEndPoint.getIntOrDefault("recently_played_selected_position", -1);
            this.savedTop = this.mPreferencesEndPoint.getIntOrDefault("recently_played_top_position", 0);
            // Paired with removeListener in onDestroyView, so there is one registration per
            // created view.
            this.mOfflineAccessManager.addListener(this);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Tears down in reverse of onCreateView: the listener, the observer, then the list's
        // adapter and context menu, so the adapter can survive without holding the old views.
        this.mOfflineAccessManager.removeListener(this);
        if (this.adapter != null && this.dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
            this.dataSetObserver = null;
        }
        if (this.listView != null) {
            unregisterForContextMenu(this.listView);
            this.listView.setAdapter(null);
            this.listView = null;
        }
        this.emptyTextView = null;
        super.onDestroyView();
    }

    public final void refresh() {
        if (this.adapter != null) {
            this.adapter.reloadList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the fragment stops receiving player callbacks and the controls drop the
        // service. The service itself stays bound until onStop.
        if (this.musicService != null) {
            this.musicService.removeListener(this);
            this.musicControlsView.setMusicService(null);
        }
        if (this.adapter != null && this.listView != null) {
            // Stores the first visible row and the pixel offset of its top. Row 7 scrolled 30px up
            // saves 7 and -30, which restoreScrollPosition later applies with
            // setSelectionFromTop(7, -30).
            int position = this.listView.getFirstVisiblePosition();
            View v = this.listView.getChildAt(0);
            int top = v == null ? 0 : v.getTop();
            this.mPreferencesEndPoint.putInt("recently_played_selected_position", position);
            this.mPreferencesEndPoint.putInt("recently_played_top_position", top);
            Object[] objArr = new Object[]{Integer.valueOf(position), Integer.valueOf(top)};
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches only if the service is still connected. Otherwise onServiceConnected
        // registers the fragment.
        if (this.musicService != null) {
            this.musicService.addListener(this);
            this.musicControlsView.setMusicService(this.musicService);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the lazily created permission controller and the adapter, and drops the status
        // listener, so no callbacks reach this destroyed fragment.
        if (this.permissionController != null) {
            this.permissionController.clearContext();
            this.permissionController = null;
        }
        if (this.musicService != null) {
            this.musicService.removeListener(this);
        }
        if (this.adapter != null) {
            this.adapter.destroy();
        }
        this.fragmentStatusListener = null;
        Object[] objArr = new Object[1];
        objArr[0] = this;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            // Starting the service before binding keeps it running after onStop unbinds, because a
            // started service lives until it is stopped. The flag 1 is Context.BIND_AUTO_CREATE.
            activity.startService(new Intent(activity.getApplicationContext(), MusicService.class));
            activity.bindService(new Intent(activity.getApplicationContext(), MusicService.class), this.serviceConnection, 1);
        }
        // The list is reloaded on every start so plays made elsewhere appear.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        // Unbinding is attempted whenever onStart may have bound, connected or not. Any exception
        // from unbindService is swallowed.
        if (activity != null) {
            try {
                activity.unbindService(this.serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onTrackChanged(PlayNowDescriptionItem pnd) {
        // Moves the list selection to the new track. A positionOf result of -1 means the track is
        // not in this list, and then only currentItem changes.
        if (!(pnd == null || this.adapter == null)) {
            int position = this.adapter.positionOf(pnd);
            this.currentItem = pnd;
            if (!(this.listView == null || position == -1)) {
                this.listView.setSelection(position);
            }
        }
    }

    public final void showEmptyView(final String message) {
        // Any earlier empty-text view is removed first, so repeated calls never stack two
        // messages.
        if (this.emptyTextView != null) {
            // The message view is added to the list_container ancestor of the list, centred and
            // filling it, and is also set as the list's empty view.
            ViewGroup parent = (ViewGroup) BaseActivityUtils.findParentById(this.listView, R.id.list_container);
            if (parent != null) {
                ViewGroup.MarginLayoutParams clp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ViewGroup.LayoutParams layoutParams = BaseActivityUtils.createLayoutParams(parent.getLayoutParams(), clp.width, clp.height, Gravity.CENTER);
                View header = parent.findViewById(R.id.empty_list_text);
                // Any earlier message view is removed first, so repeated calls never stack two
                // messages.
                if (header != null) {
                    parent.removeView(header);
                }
                this.emptyTextView.setText(message);
                parent.addView(this.emptyTextView, layoutParams);
                this.listView.setEmptyView(this.emptyTextView);
            }
        }
    }

    public final void hideEmptyView() {
        if (this.emptyTextView != null) {
            // Only removes the message view from its container; the list's empty-view setting is
            // left as it was.
            ViewGroup parent = (ViewGroup) BaseActivityUtils.findParentById(this.listView, R.id.list_container);
            if (parent != null) {
                View header = parent.findViewById(R.id.empty_list_text);
                if (header != null) {
                    parent.removeView(header);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With an action mode open but the adapter not in selection mode, a tap is handled as a
        // long click.
        if (this.actionMode != null && !this.adapter.isEnabled()) {
            onItemLongClick(parent, view, position, id);
        } else if (this.adapter != null) {
            PlayNowDescriptionItem item = (PlayNowDescriptionItem) this.adapter.getItem(position);
            if (item != null) {
                SongDescriptionItem song = item.getSongDescriptionItem();
                // handlePermission returns true when the song is blocked or a transcoding info
                // update was started, and then the tap does nothing more.
                if (song != null && !handlePermission(song, R.id.context_play)) {
                    View checkBox = null;
                    if (view != null) {
                        checkBox = view.findViewById(R.id.check_mark);
                    }
                    boolean toggled;
                    // In selection mode, a tap toggles the row's check mark and checked state
                    // instead of playing it.
                    if (checkBox != null && this.adapter != null && this.adapter.isEnabled()) {
                        if (this.adapter.isItemChecked(item)) {
                            checkBox.setVisibility(View.GONE);
                            this.adapter.setItemChecked(item, false);
                        } else {
                            checkBox.setVisibility(View.VISIBLE);
                            this.adapter.setItemChecked(item, true);
                        }
                        toggled = true;
                    } else {
                        toggled = false;
                    }
                    if (toggled) {
                        if (this.adapter != null) {
                            List<DescriptionItem> items;
                            // After checking a row, selectedPosition is that row. After
                            // unchecking, it follows the single remaining item or becomes -1. With
                            // rows 2 and 5 checked, unchecking 5 leaves [2], so selectedPosition
                            // becomes 2; unchecking both gives -1.
                            if (item == null || !this.adapter.isItemChecked(item)) {
                                items = this.adapter.getSelectedItems();
                                if (items != null && items.size() == 1) {
                                    this.selectedPosition = this.adapter.indexOfItem(items.get(0));
                                } else {
                                    this.selectedPosition = -1;
                                }
                            } else {
                                this.selectedPosition = position;
                            }
                        }
                        parent.invalidate();
                        if (this.actionMode != null) {
                            this.actionMode.invalidate();
                        }
                        updateActionModeTitle(this.actionMode);
                    } else if (this.musicService != null) {
                        // Tapping the paused now-playing item resumes it, where the item is
                        // compared by identity. Any other item, or any tap while not paused,
                        // starts that item from the beginning.
                        if (this.musicService.state == MusicPlayerListener.State.Paused) {
                            if (item == this.musicService.getNowPlaying()) {
                                this.musicService.togglePlayback();
                            } else {
                                this.musicService.playItem(item);
                            }
                        } else {
                            this.musicService.playItem(item);
                        }
                    }
                }
            }
        }
    }

    private void updateActionModeTitle(ActionMode mode) {
        if (mode != null && this.adapter != null) {
            List<DescriptionItem> selectedItems = this.adapter.getSelectedItems();
            // Three selected items produce the selected_items_count text with 3, and the mode's
            // tag keeps the same count.
            int size = selectedItems == null ? 0 : selectedItems.size();
            mode.setTitle(getString(R.string.selected_items_count, new Object[]{Integer.valueOf(size)}));
            mode.setTag(Integer.valueOf(size));
        }
    }

    @Override
    public final void onStateChanged(MusicPlayerListener.State state) {
    }

    @Override
    public final void onProgress(PlayNowDescriptionItem pnd, int duration, int position) {
        // A header redraw is requested only when the reported item is a different object from the
        // last one. Otherwise only the progress numbers change.
        boolean isNewItem = this.currentItem != pnd;
        if (isNewItem) {
            this.currentItem = pnd;
        }
        this.playerProgressRunnable.update(pnd, position, duration, isNewItem);
        Activity activity = getActivity();
        if (activity != null) {
            // The same runnable instance is reused. If several posts run before it executes, they
            // all apply the newest values stored by update().
            activity.runOnUiThread(this.playerProgressRunnable);
        }
    }

    public final boolean onCreateActionMode(ActionMode mode, Menu menu, MenuInflater inflator) {
        inflator.inflate(R.menu.recently_played_context, menu);
        // Adapter selection mode is enabled only for modes started by a long click, which sets
        // selectionMode first.
        if (this.selectionMode) {
            setSelectionMode(true);
            updateActionModeTitle(mode);
        }
        return true;
    }

    protected final void setSelectionMode(boolean isMovable) {
        if (this.adapter != null) {
            // Leaving selection mode refreshes the list before disabling it, and both cases redraw
            // the rows through notifyDataSetChanged.
            if (!isMovable) {
                this.adapter.refreshList();
            }
            this.adapter.setEnabled(isMovable);
            this.adapter.notifyDataSetChanged();
        }
    }

    public final boolean onActionItemSelected(MenuItem item, int menuData) {
        int id = item.getItemId();
        Object[] objArr = new Object[]{item.getTitle(), Integer.valueOf(id)};
        if (this.adapter == null) {
            return false;
        }
        List<DescriptionItem> songItems = new ArrayList();
        // songItems collects the song of every selected row. The menuData row is the fallback
        // target when nothing is selected.
        for (DescriptionItem songItem : this.adapter.getSelectedItems()) {
            songItems.add(((PlayNowDescriptionItem) songItem).getSongDescriptionItem());
        }
        PlayNowDescriptionItem pndItem = (PlayNowDescriptionItem) this.adapter.getItem(menuData);
        if (pndItem == null) {
            return false;
        }
        DescriptionItem des = pndItem.getSongDescriptionItem();
        // Only the menuData row is checked, always with context_play, whatever the chosen action.
        // A blocked row cancels every action.
        if (handlePermission(des, R.id.context_play)) {
            return false;
        }
        this.mBundleHelperProvider.get();
        if (id == R.id.context_add_favorite || id == R.id.context_remove_favorite) {
            // The rows are recorded so onResult can start follow-up tasks for them. With no
            // selection, the menuData row is used for both lists.
            this.favoriteItems.clear();
            if (this.adapter.getSelectedItems() != null && !this.adapter.getSelectedItems().isEmpty()) {
                for (DescriptionItem songItem2 : this.adapter.getSelectedItems()) {
                    this.favoriteItems.add((PlayNowDescriptionItem) songItem2);
                }
            } else {
                this.favoriteItems.add(pndItem);
                songItems.add(des);
            }
            this.fileAction = this.mFavoriteFileActionFactory.create(getActivity(), songItems, id == R.id.context_add_favorite);
            this.fileAction.execute(this.mBundleHelperProvider.get().buildDismissBundle(true), this);
        } else if (id == R.id.context_enqueue) {
            if (this.musicService != null) {
                // Enqueue passes true and play passes false to the same service call, always for
                // the menuData row.
                this.musicService.playItemWithFlag(pndItem, true);
            }
            return true;
        } else if (id == R.id.context_play) {
            if (this.musicService != null) {
                this.musicService.playItemWithFlag(pndItem, false);
            }
            return true;
        } else if (id == R.id.context_remove) {
            // Each selected row is removed using its current adapter position. The menuData row is
            // used only when getSelectedItems returns null.
            if (this.adapter.getSelectedItems() != null) {
                for (DescriptionItem songItem3 : this.adapter.getSelectedItems()) {
                    PlayNowDescriptionItem pnd = (PlayNowDescriptionItem) songItem3;
                    removeItem(pnd, this.adapter.positionOf(pnd));
                }
                return true;
            }
            removeItem(pndItem, menuData);
            return true;
        } else if (id == R.id.context_download) {
            // Several songs are downloaded as a batch and a single song on its own. With no
            // selection, the menuData row is downloaded.
            if (songItems.size() > 1) {
                this.mDownloadHelper.download(songItems, false, false);
            } else if (songItems.size() == 1) {
                this.mDownloadHelper.downloadItem(songItems.get(0), false, false);
            } else {
                this.mDownloadHelper.downloadItem(des, false, false);
            }
            return true;
        } else if (id == R.id.context_share) {
            this.mShareOptionsHelper.share(getActivity(), des);
            return true;
        } else if (id == R.id.context_details) {
            Bundle bundle = BundleHelper.buildPreviewBundle(des, 1, des instanceof FolderDescriptionItem, des.getFileType());
            this.fileAction = this.mRetrieveDetailsActionFactory.create(getActivity());
            this.fileAction.execute(bundle, this);
            return true;
        } else if (id == R.id.context_make_offline) {
            this.mOfflineAccessManager.downloadItems(songItems);
            return true;
        } else if (id == R.id.context_remove_offline) {
            if (this.adapter != null) {
                // The wait dialog is shown on the UI thread before the work, the removals run in
                // the background, and afterwards the list is redrawn and the dialog dismissed.
                new AsyncTask<List<DescriptionItem>, Void, Void>(this.mLog) {
                    @Override
                    protected final void onPreExecute() {
                        RecentlyPlayedSongsFragment.this.showWaitDialog(RecentlyPlayedSongsFragment.this.getString(R.string.removing_offline_items));
                    }

                    @Override
                    protected final Void doInBackground(List<DescriptionItem>... lists) {
                        return removeOfflineItems(lists);
                    }

                    @Override
                    protected final void onPostExecute(Void result) {
                        RecentlyPlayedSongsFragment.this.adapter.notifyDataSetChanged();
                        RecentlyPlayedSongsFragment.this.mDialogFactory.dismissDialogOnUiThread(RecentlyPlayedSongsFragment.this.getActivity(), RecentlyPlayedSongsFragment.this.waitDialog);
                    }

                    // Keeps the wait dialog up for at least half a second.
                    private Void removeOfflineItems(List<DescriptionItem>... lists) {
                        // Keeps the wait dialog up for at least 500 ms: removals that take 120 ms
                        // are followed by a 380 ms sleep. An interrupt ends the sleep early and is
                        // ignored.
                        long startTime = System.currentTimeMillis();
                        for (DescriptionItem songDescriptionItem : lists[0]) {
                            RecentlyPlayedSongsFragment.this.mOfflineAccessManager.removeOfflineItem(songDescriptionItem);
                        }
                        long endTime = System.currentTimeMillis() - startTime;
                        if (endTime < 500) {
                            try {
                                Thread.sleep(500 - endTime);
                            } catch (InterruptedException e) {
                            }
                        }
                        return null;
                    }
                }.execute(new List[]{songItems});
            }
            return true;
        }
        return false;
    }

    protected final void showWaitDialog(String message) {
        this.waitDialog = new ProgressDialog(getActivity());
        // Style 0 is the spinner style. The dialog cannot be cancelled, so it stays until
        // onPostExecute dismisses it.
        this.waitDialog.setProgressStyle(0);
        this.waitDialog.setCancelable(false);
        this.waitDialog.setOwnerActivity(getActivity());
        if (message != null) {
            this.waitDialog.setMessage(message);
        }
        this.waitDialog.show();
    }

    private void removeItem(final PlayNowDescriptionItem pnd, final int menuData) {
        // Removing the track the service last reported first skips playback, and the adapter's
        // removal task starts only when the skip task finishes. With no service connected, nothing
        // is removed.
        if (pnd.equals(this.currentItem)) {
            if (this.musicService != null) {
                this.musicService.skip(new PlayNowTask$PlayNowTaskCallback() {
                    @Override
                    public final void onTaskFinished() {
                        RecentlyPlayedSongsFragment.this.adapter.startTask(menuData);
                    }
                }, true);
            }
        } else {
            this.adapter.startTask(menuData);
        }
    }

    public final void restoreScrollPosition() {
        // The 250 ms delay gives the list time to lay out its rows. After being applied once, the
        // values are cleared so later data changes don't jump back.
        if (this.savedPosition != -1) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RecentlyPlayedSongsFragment.this.listView != null) {
                        Log log = RecentlyPlayedSongsFragment.this.mLog;
                        Object[] objArr = new Object[]{Integer.valueOf(RecentlyPlayedSongsFragment.this.savedPosition), Integer.valueOf(RecentlyPlayedSongsFragment.this.savedTop)};
                        RecentlyPlayedSongsFragment.this.listView.setSelectionFromTop(RecentlyPlayedSongsFragment.this.savedPosition, RecentlyPlayedSongsFragment.this.savedTop);
                        RecentlyPlayedSongsFragment.this.savedPosition = -1;
                        RecentlyPlayedSongsFragment.this.savedTop = 0;
                    }
                }
            }, 250);
        }
    }

    // Returns true when the item cannot be opened now; starts an info update for items that are not transcoded yet.
    private boolean handlePermission(DescriptionItem selectedItem, int toTranscode) {
        // The controller is created lazily and released in onDestroy.
        if (this.permissionController == null) {
            this.permissionController = new PermissionController(getActivity(), this.mLog, this.mErrorListener);
        }
        PermissionController.PermissionType isPermitted = this.permissionController.checkOpenPermission(selectedItem, 1);
        if (isPermitted == PermissionController.PermissionType.NOT_PERMITTED) {
            return true;
        }
        // PERMITTED returns false. NOT_TRANSCODED starts an UpdateItemInfoAction with toTranscode
        // as its target and reports the item as not openable for now.
        if (isPermitted != PermissionController.PermissionType.NOT_TRANSCODED) {
            return false;
        }
        UpdateItemInfoAction action = this.mUpdateItemInfoActionFactory.create(getActivity(), selectedItem, toTranscode);
        action.execute(this.mBundleHelperProvider.get().buildPreviewBundle(selectedItem, 1, selectedItem instanceof FolderDescriptionItem, selectedItem.getFileType()), this);
        return true;
    }

    @Override
    public final boolean shouldConfirm(FileAction action) {
        // Never asks for confirmation. It only dismisses a pending delayed dialog and reloads the
        // list.
        checkDelayedDismiss(action);
        refresh();
        return false;
    }

    @Override
    public final boolean onResult(FileAction action, Object result) {
        checkDelayedDismiss(action);
        // Every recorded favourite row gets its own task, and a successful task refreshes the
        // list. Only the last task stays in playNowTask.
        if (!this.favoriteItems.isEmpty()) {
            // Only the latest PlayNowTask is held. An unfinished task from an earlier result is
            // cancelled before this batch starts.
            if (this.playNowTask != null) {
                // Only the latest PlayNowTask is held. An unfinished task from an earlier result
                // is cancelled before this batch starts.
                if (this.playNowTask.getStatus() != AsyncTask$Status.FINISHED) {
                    this.playNowTask.cancel(true);
                }
                this.playNowTask = null;
            }
            for (PlayNowDescriptionItem pnd : this.favoriteItems) {
                AbstractGuiCallback<Object> callback = new AbstractGuiCallback<Object>() {
                    @Override
                    public final void onSuccess(Object response) {
                        RecentlyPlayedSongsFragment.this.refresh();
                    }

                    @Override
                    public final boolean onError(Exception e) {
                        return true;
                    }
                };
                this.playNowTask = this.mPlayNowTaskFactory.create(callback, 6);
                this.playNowTask.execute(pnd, pnd.getSongDescriptionItem());
            }
            this.favoriteItems.clear();
        }
        // Action id 14 also requests a vault sync when that is enabled, stores the current time
        // under the favourite timestamp key, and reloads. Id 16 only reloads.
        if (action.getActionId() == 14) {
            if (this.mApiConfigManager.isVaultSyncEnabled()) {
                this.mVaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.DATA_CHANGED);
            }
            this.mPep.putLong("data_change_type_favorite_timestamp", System.currentTimeMillis());
            refresh();
        } else if (action.getActionId() == 16) {
            refresh();
        }
        return false;
    }

    @Override
    public final boolean onInput(FileAction action, String message) {
        return false;
    }

    private void checkDelayedDismiss(FileAction action) {
        if (action != null) {
            Bundle bundle = action.getArguments();
            // Only actions whose arguments set "delayed_dismiss_dialog" dismiss the factory's
            // pending dialog.
            if (bundle != null && bundle.getBoolean("delayed_dismiss_dialog", false)) {
                this.mDialogFactory.dismissPendingDialog(true);
            }
        }
    }

    @Override
    public final void onProgress(FileAction action, final long progress, long total) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click during selection mode is consumed without changing anything.
        if (this.selectionMode) {
            return true;
        }
        // A long click on a missing row returns false, so the event is not consumed.
        DescriptionItem ditem = getItemAt(position);
        if (ditem == null) {
            return false;
        }
        // The previous checked row and any open mode are cleared first, then the new row is
        // checked and a new mode is started.
        this.selectionMode = true;
        clearSelection();
        finishActionMode();
        if (ditem != null) {
            this.adapter.setItemChecked(ditem, true);
            this.selectedPosition = position;
            this.adapter.notifyDataSetChanged();
            finishActionMode();
            this.selectedPosition = position;
            if (this.actionMode == null) {
                // The host must be an AppCompatActivity. Starting the mode calls
                // ModeCallback.onCreateActionMode.
                this.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
            }
            if (this.fragmentStatusListener != null) {
                // The status listener sees loading true while a selection mode is open and false
                // when it ends.
                this.fragmentStatusListener.onLoadingChanged(true);
            }
        }
        return true;
    }

    private void finishActionMode() {
        if (this.actionMode != null) {
            // Finishing the mode triggers ModeCallback.onDestroyActionMode, which resets the
            // selection fields.
            this.actionMode.finish();
            this.actionMode = null;
        }
        if (this.fragmentStatusListener != null) {
            this.fragmentStatusListener.onLoadingChanged(false);
        }
    }

    protected final void clearSelection() {
        // Unchecks only the row at selectedPosition and resets the position to -1. Nothing happens
        // at -1 or when that row has no item.
        if (this.selectedPosition != -1 && this.adapter != null) {
            DescriptionItem dItem = getItemAt(this.selectedPosition);
            if (dItem != null) {
                this.adapter.setItemChecked(dItem, false);
                this.selectedPosition = -1;
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private DescriptionItem getItemAt(int position) {
        PlayNowDescriptionItem item = null;
        // A negative position yields null without touching the adapter.
        if (position >= 0) {
            item = (PlayNowDescriptionItem) this.adapter.getItem(position);
            if (item == null) {
                item = null;
            }
        }
        return item;
    }

    public final boolean isActionModeActive() {
        return this.actionMode != null;
    }

    @Override
    public final void showProgress() {
        // Uses the dialog built in onCreate's posted runnable, which is null until that runnable
        // has run.
        this.mDialogFactory.showDialogOnUiThread(getActivity(), this.progressDialog);
    }

    @Override
    public final void hideProgress() {
        this.mDialogFactory.dismissDialogOnUiThread(getActivity(), this.progressDialog);
    }

    public final void setFragmentStatusListener(FragmentStatusListener listener) {
        this.fragmentStatusListener = listener;
    }
}
