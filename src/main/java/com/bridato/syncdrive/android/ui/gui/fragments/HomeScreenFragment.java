/*
 * Drives the home screen: a backup status line, the time of the last backup, a storage and
 * per-category chart, and a staggered grid of intervals produced by the injected Engine. onCreate
 * works out whether the fragment is ready and registers it as a listener. onCreateView binds the
 * views, computes the backup status, builds the chart and wires the engine, then hands over any
 * intervals the engine already holds. After that, preference changes, contacts sync replies,
 * sync-check events and engine load events update the shared fields lastSyncDate, backupStatus and
 * refreshing, and redraw the views on the UI thread. onCreate must run before onCreateView and
 * createQuery, because it builds queries and files. refresh() does its work only once, after
 * onCreateView.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDescriptionTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDescriptionTask.LocalCheckingType;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PendingCheckingTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner.MediaModifiedState;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.homescreen.engine.EngineListener;
import com.bridato.syncdrive.android.model.homescreen.utils.Queries;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction.UpdateAction;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.gui.views.SegmentedCircle;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapter;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapterFactory;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapterNavigator;
import com.bridato.syncdrive.android.ui.homescreen.SpacesItemDecoration;
import com.bridato.syncdrive.android.ui.homescreen.Utils;
import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The fragment passes itself as listener to the shared preferences, the local media scanner, the
 * message looper, the sync configuration helper, the engine and the contacts sync manager, so it
 * receives all of their callbacks in the methods below.
 */
public class HomeScreenFragment extends AbstractHomeScreen
        implements SwipeRefreshLayout.OnRefreshListener, EngineListener {

    protected Files files;
    /**
     * Wall-clock milliseconds of the last throttled refresh in setLoadingState; 0 until the first
     * one. onSharedPreferenceChanged also compares it with the upload timestamp.
     */
    long lastRefreshTime = 0;
    private View rootView;
    /**
     * True only when the fragment was created without waiting for authentication and outside
     * offline mode, or once refresh() has run; it gates onResume, setLoadingState and
     * onActivityCreated.
     */
    private boolean ready = false;
    private View contentContainer;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    ImageView statusImage;
    private TextView lastBackupText;
    TextView statusText;
    View statusView;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    HomeAdapter homeAdapter;
    StaggeredGridLayoutManager layoutManager;
    /**
     * Holds the last result of computeBackupStatus: 0 when no status is stored, 1 when a class
     * reports 1, 2 for the finished combinations, and 3 otherwise.
     */
    int backupStatus;
    private View storageInfoView;
    private View countsInfoView;
    private RelativeLayout chartContainer;
    private TextView storageUsedText;
    private TextView storageTotalText;
    private TextView photosCountText;
    private TextView musicCountText;
    private TextView docsCountText;
    private TextView contactsCountText;
    private SegmentedCircle segmentedCircle;
    private SegmentedCircle storageCircle;
    private View placeholderView;
    /**
     * Sentinel for "no backup time known". updateBackupText shows the no-backup text while
     * lastSyncDate still equals it.
     */
    private static final Date EPOCH = new Date(0);
    /**
     * Holds the validator that is running so the result can reach onValidationCompleted or
     * onValidationFailed; it is null while none is running.
     */
    private LocalCacheValidator cacheValidator;
    /**
     * Stays non-null from onCreateView until refresh() clears it, together with rootView; refresh
     * uses it as a one-shot flag.
     */
    private LayoutInflater layoutInflater;
    private NabSyncInformations syncInformations;
    /**
     * The latest of the backup-completed, contacts, call log, message, initial-sync and upload
     * times seen so far. Most paths only move it forward with before() checks. An upload-timestamp
     * preference change replaces it outright.
     */
    Date lastSyncDate = EPOCH;
    /**
     * True between onSyncCheckBegin and onSyncCheckEnd. updateStatusView reads it to choose
     * between the progress text and the plain pending text.
     */
    boolean refreshing = false;
    /**
     * Read lazily from the initial_sync_key preference and cached once it is non-zero, so a later
     * change of that key is not read again.
     */
    private Date initialSyncDate = null;
    /**
     * Shared between updateStorageUsage, which fills it, and showCategoryChart, which draws it. A
     * chart drawn before the first storage update gets an empty map.
     */
    private final Map<String, Integer> categoryCounts = new HashMap<>();

    @Inject FilesFactory mFilesFactory;

    @Inject
    VaultContract vaultContract;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    MessageLooperThread mMessageLooperThread;
    @Inject
    PreferencesEndPoint mPep;
    @Inject
    ShareStateManager mShareStateManager;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    NabManager mNabManager;
    @Inject
    RestoreNotificationTaskFactory mRestoreNotificationTaskFactory;
    @Inject
    GroupDescriptionItemManager mGDIManager;
    @Inject
    HomeAdapterFactory mHomeAdapterFactory;
    @Inject
    VaultSyncManager mVaultSyncManager;
    @Inject
    Provider<LocalMediaScanner> mLocalMediaScannerProvider;
    @Inject
    LocalCacheValidatorFactory mLocalCacheValidatorFactory;
    @Inject
    Converter mConverter;
    @Inject
    LocalDescriptionChecker mLocalDescriptionChecker;
    @Inject
    Engine engine;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    OfflineModeManager mOfflineModeManager;

    /**
     * Built in onCreate from the sync configuration helper; createQuery depends on it.
     */
    Queries queries;

    private DescriptionFilesVisitor[] visitors;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top of the first attached child is negative once the grid is scrolled down.
                // With no children the value is 0, so pull-to-refresh stays enabled for an empty
                // grid.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 :
                                recyclerView.getChildAt(0).getTop();
                // Enables the swipe gesture only at the top, so a downward drag inside a scrolled
                // grid scrolls the list instead of starting a refresh.
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLog is not declared here, so it must come from the superclass and already be set when
        // onCreate runs.
        queries = new Queries(mSyncConfigurationPrefHelper, mLog);

        visitors = new DescriptionFilesVisitor[6];

        files = mFilesFactory.createFiles(this);

        // These two registrations are what make onSharedPreferenceChanged and the media scanner
        // callbacks reach this fragment. onDestroy undoes the preference one.
        mPreferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        mLocalMediaScannerProvider.get().addListener(this);

        // Without arguments, ready stays false and the root view stays hidden until refresh() is
        // called.
        if (getArguments() != null) {
            ready = !getArguments().getBoolean("waiting_for_auth")
                    && !mOfflineModeManager.isOfflineMode();
        }

        Activity activity = getActivity();
        if (activity != null) {
            placeholderView = new View(activity.getApplicationContext());
        }
        placeholderView.setVisibility(View.INVISIBLE);

        mMessageLooperThread.addListener(this);

        // When the restore check is enabled and has not been attempted, mSyncUtils.onResume waits
        // for the notification task and runs on success and on error alike. When the check was
        // already attempted, it runs at once. When the check is disabled, it is not called here at
        // all.
        if (mApiConfigManager.isRestoreNotificationCheckEnabled()) {
            if (!mPreferencesEndPoint.getBoolean2("restore_notif_chk_attempted")) {
                mRestoreNotificationTaskFactory.create(new AbstractGuiCallback() {
                    @Override
                    public final void onSuccess(Object result) {
                        mSyncUtils.onResume();
                    }

                    @Override
                    public final boolean onError(Exception e) {
                        mSyncUtils.onResume();
                        return true;
                    }
                }).execute();
            } else {
                mSyncUtils.onResume();
            }
        }
        // Seeds the last backup time from the stored backup-completed timestamp. A missing value
        // gives new Date(0), which equals EPOCH and keeps the no-backup text.
        if (lastSyncDate.equals(EPOCH)) {
            lastSyncDate =
                    new Date(mPep.getLongOrDefault("data_change_type_backup_completed_timestamp", 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a ready fragment updates its times, refreshes every engine source and starts the
        // share service; otherwise these wait until the fragment becomes ready.
        if (ready) {
            updateLastSyncTime();
            updateBackupText();
            engine.refreshAll();
            mShareStateManager.startShareService();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = null;
        // With no container nothing is inflated and null is returned, so none of the view fields
        // are set and later view updates skip on their null checks.
        if (container != null) {
            view = inflater.inflate(R.layout.cz, null);
            contentContainer = view.findViewById(R.id.nU);
            scrollView = (ScrollView) view.findViewById(R.id.qh);
            chartContainer = (RelativeLayout) view.findViewById(R.id.jP);
            recyclerView = (RecyclerView) view.findViewById(R.id.gw);
            statusImage = (ImageView) view.findViewById(R.id.am);
            lastBackupText = (TextView) view.findViewById(R.id.an);
            statusView = view.findViewById(R.id.jN);
            statusText = (TextView) view.findViewById(R.id.ak);
            progressBar = (ProgressBar) view.findViewById(R.id.jO);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.la);
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);
            swipeRefreshLayout.setOnRefreshListener(this);
            // statusImage is already bound at this point, so computeBackupStatus sets the image
            // instead of returning 3 early. Status 2 hides the status row.
            backupStatus = computeBackupStatus(mPreferencesEndPoint.getSharedPreferences());
            if (backupStatus == 2) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.VISIBLE);
            }

            // The storage and count panels are inflated separately. updateStorageUsage adds them
            // to chartContainer after the circles, so they are laid out over the charts.
            storageInfoView = inflater.inflate(R.layout.ej, null);
            storageUsedText = (TextView) storageInfoView.findViewById(R.id.ov);
            storageTotalText = (TextView) storageInfoView.findViewById(R.id.ot);
            countsInfoView = inflater.inflate(R.layout.ek, null);
            photosCountText = (TextView) countsInfoView.findViewById(R.id.kp);
            musicCountText = (TextView) countsInfoView.findViewById(R.id.iI);
            docsCountText = (TextView) countsInfoView.findViewById(R.id.en);
            contactsCountText = (TextView) countsInfoView.findViewById(R.id.jE);
            updateStorageUsage();

            // The chart scroll view is shown first; onLoadFinished switches to the grid once it
            // receives intervals.
            setContentVisible(true);
            mSyncConfigurationPrefHelper.addListener(this);
            // The grid uses three columns on tablet UI and two otherwise; tablets also get a
            // second spacing decoration.
            final int spanCount = showTabletUI() ? 3 : 2;
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacesItemDecoration(20));

            if (showTabletUI()) {
                recyclerView.addItemDecoration(new SpacesItemDecoration(5));
            }

            layoutInflater = inflater;
            rootView = view;

            // A fragment that is not ready keeps its content hidden; refresh() makes it visible
            // again.
            if (!ready) {
                rootView.setVisibility(View.INVISIBLE);
            }

            // The navigator gets the activity and the group item manager, which it needs to open
            // items from the grid.
            homeAdapter = mHomeAdapterFactory.createAdapter(getActivity(), 0, 0, new HomeAdapterNavigator(mLog, mGDIManager, getActivity()));
            recyclerView.setAdapter(homeAdapter);

            // The engine is configured in this order: the pending source, then the class settings
            // from the raw resource, then the primary and secondary values (only when the data set
            // asks for them), then this listener. The listener must be in place before start2 and
            // registerObservers can report loads.
            engine.setPendingSource(mAuthenticationStorage.getUserId());
            final InputStream inputStream = getResources().openRawResource(R.raw.b);
            engine.applyClassSettings(inputStream);

            if (engine.getDataSet().needsPrimaryValue()) {
                engine.getDataSet().setPrimaryValue(mApiConfigManager.getHomePrimaryValue());
            }

            if (engine.getDataSet().needsSecondaryValue()) {
                engine.getDataSet().setSecondaryValue(mApiConfigManager.getHomeSecondaryValue());
            }

            engine.addListener(this);
            final SharedPreferences pref = mPreferencesEndPoint.getSharedPreferences();
            // start the engine unless the initial backup is done and there is content to show
            if (!Utils.hasCompletedInitialBackup(pref)
                    || (engine.getMatrix() != null) && engine.getMatrix().getOrderedIntervals().isEmpty()) {
                // With the initial backup done and no matrix yet, the condition is false, so the
                // engine is not started here.
                engine.start2();
            }
            engine.registerObservers();
            // Intervals the engine already holds are shown at once instead of waiting for a
            // change. On the UI thread onLoadFinished runs at once; its first call of the day
            // refreshes the engine, which must be started by then to take the refresh.
            if (engine.getMatrix() != null) {
                OrderedIntervals intervals = engine.getMatrix().getOrderedIntervals();
                engine.getMatrix();
                onLoadFinished(intervals);
            }
        }
        return view;
    }

    @Override
    public final void refresh() {
        if (getActivity() != null && layoutInflater != null) {
            rootView.setVisibility(View.VISIBLE);
            refreshSyncTimes(false);
            requestNabSyncInfo();

            updateStatusView(backupStatus, refreshing);
            layoutInflater = null;
            rootView = null;
            ready = true;
        }
    }

    @Override
    public final boolean hasContent() {
        return ready;
    }

    /**
     * Starts an asynchronous ONLY_CONTAINS check for one category. The callback discards the
     * result, so only the checker's side effects count. Nothing happens without an activity.
     */
    private void checkLocalDescription(String categoryName) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new LocalDescriptionTask(mLog,mLocalDescriptionChecker,categoryName,
                    LocalCheckingType.ONLY_CONTAINS,new AbstractListGuiCallback<Object>(mLog) {
                @Override
                public final void onSuccess(Object o) {
                    // the result is not used here
                }
            }).execute();
        }
    }

    @SuppressLint("StringFormatMatches")
    public final void updateLastSyncTime() {
        boolean shouldUpdateUi = false;
        syncInformations = mNabManager.getSyncManager().getSyncInformations();
        if (syncInformations == null ){
            return;
        }
        long lastSuccessTime = syncInformations.getLastSyncSuccessTime();
        if ((lastSuccessTime > 0)) {
            long lastSyncTime = lastSuccessTime;
            if (lastSyncTime > 0) {
                shouldUpdateUi = true;
                Date lastContactsSyncDate = new Date(lastSyncTime);
                if (lastSyncDate.before(lastContactsSyncDate)) {
                    lastSyncDate = lastContactsSyncDate;
                }
            }
        }
        if (shouldUpdateUi) {
            updateBackupText();
        }
    }

    /**
     * Passes this fragment as callback, so the reply arrives in onNabCallSuccess or onNabCallFail.
     */
    private void requestNabSyncInfo() {
        mNabManager.getSyncManager().requestSyncInformations(this, true);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> response) {
        // The response object only decides whether to go on. updateLastSyncTime then reads the
        // information again from the sync manager. The category chart is redrawn with whatever
        // categoryCounts holds.
        syncInformations = (NabSyncInformations)response.get("nab_sync_informations");
        if (syncInformations != null ){
            updateLastSyncTime();
            showCategoryChart();
            updateBackupText();
        }
    }

    @Override
    public void onNabCallFail(final NabException cause) {
        // Failures are ignored
    }

    @Override
    public final boolean hasMore() {
        return false;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    /**
     * Unforced refresh, subject to the 1500 ms throttle in setLoadingState.
     */
    public final void refreshData() {
        setLoadingState(false);
    }

    @Override
    public final void setLoadingState(final boolean forceRefresh) {
        Activity activity = getActivity();
        if (activity != null) {
            // Refreshes when forced, or when at least 1500 ms have passed. For example, with
            // lastRefreshTime 10,000 a call at 11,000 is skipped and a call at 11,600 runs.
            // Math.abs also lets a clock set backwards count as elapsed.
            if (ready && (forceRefresh || (Math.abs(System.currentTimeMillis() - lastRefreshTime) >= 1500L))) {
                lastRefreshTime = System.currentTimeMillis();

                updateStatusView(backupStatus, refreshing);
                refreshSyncTimes(true);
            }
        }
    }

    /**
     * Depends on queries, which onCreate builds.
     */
    @Override
    public final QueryDto createQuery(final String type) {
        return queries.getQueryForType(type);
    }

    @Override
    public final void setLoading(final boolean loading) {
    }

    /**
     * Removes the engine and sync configuration listeners that onCreateView added, so a destroyed
     * view gets no more load callbacks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        engine.removeListener(this);
        mSyncConfigurationPrefHelper.removeListener(this);
    }

    /**
     * Stops the engine and removes the preference listener registered in onCreate. The null check
     * covers an endpoint that was never injected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.stop();
        if (mPreferencesEndPoint != null) {
            mPreferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onItemClick(final SlidesAdapterView<?> parent, final View view,
            final int position, final long id) {
    }

    @Override
    public final void refresh2() {
    }


    /**
     * Counts rows of the vault file provider for one category: photos match mediaType 1 or 3,
     * music 2, docs 4. It returns 0 when there is no activity, for any other type, for an empty or
     * null cursor, or when the query throws.
     */
    private int countMediaItems(String mediaType) {
        final Activity activity = getActivity();
        int count = 0;
        if (activity != null) {
            final VaultContract.File file = new VaultContract.File(vaultContract);

            final ContentResolver contentResolver = activity.getContentResolver();
            Cursor cursor = null;

            try {
                if (mediaType == "total_photos") {
                    cursor = contentResolver.query(file.getFileUri(), null, "mediaType in (?,?) ",
                            new String[]{"1", "3"}, null);
                } else if (mediaType == "total_music") {
                    cursor = contentResolver.query(file.getFileUri(), null, "mediaType = ? ",
                            new String[]{"2"}, null);
                } else if (mediaType == "total_docs") {
                    cursor = contentResolver.query(file.getFileUri(), null, "mediaType = ? ",
                            new String[]{"4"}, null);
                }

                // The early return still passes through finally, so the cursor is closed on every
                // path.
                if (cursor != null && cursor.getCount() != 0) {
                    count = cursor.getCount();
                    return count;
                }
            } catch (Exception exception) {
                // the count stays 0
            } finally {
                // Close errors are swallowed so that they cannot replace the count being returned.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        updateLayoutMargins(orientation);
    }

    /**
     * Places the storage panel and the count panel by screen size. The top margin is always two
     * fifths of the shorter side. For example, a 1080x1920 phone in portrait gives 1080/11 = 98
     * and 1080/2 = 540 for the left margins and 432 for the top. In landscape at 1920x1080 it
     * gives 1920*3/20 = 288 and 1920*23/40 = 1104.
     */
    private void updateLayoutMargins(int orientation) {
        RelativeLayout.LayoutParams layoutParamsStorage =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsCounts =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        // Using the shorter side keeps the top offset the same in both orientations.
        final int minScreenSize = Math.min(screenWidth, screenHeight);
        final boolean isTablet = mBaseActivityUtils.isTabletUi();

        // Landscape tablets and phones scale by the screen width. Portrait tablets use a fixed
        // storage offset of 110 pixels.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            layoutParamsStorage.setMargins(screenWidth / 5, (minScreenSize * 2) / 5, 10, 10);
            layoutParamsCounts.setMargins((screenWidth * 16) / 25, (minScreenSize * 2) / 5, 10, 10);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParamsStorage.setMargins((screenWidth * 3) / 20, (minScreenSize * 2) / 5, 10, 10);
            layoutParamsCounts.setMargins((screenWidth * 23) / 40, (minScreenSize * 2) / 5, 10, 10);
        } else if (isTablet) {
            layoutParamsStorage.setMargins(110, (minScreenSize * 2) / 5, 10, 10);
            layoutParamsCounts.setMargins((minScreenSize * 16) / 25, (minScreenSize * 2) / 5, 10, 10);
        } else {
            layoutParamsStorage.setMargins(minScreenSize / 11, minScreenSize  * 2/ 5, 10, 10);
            layoutParamsCounts.setMargins(minScreenSize / 2, minScreenSize * 2 / 5, 10, 10);
        }
        // The panels are null when onCreateView inflated nothing, so they are only updated when
        // they exist.
        if (storageInfoView != null) {
            storageInfoView.setLayoutParams(layoutParamsStorage);
        }
        if (countsInfoView != null) {
            countsInfoView.setLayoutParams(layoutParamsCounts);
        }
    }

    /**
     * Moves lastSyncDate forward to the stored call log and message sync times, where non-zero,
     * and starts a local check for each category. Contacts are included only when updateContacts
     * is true. Finally the backup text is redrawn once.
     */
    private void refreshSyncTimes(boolean updateContacts) {
        FragmentActivity activity = getActivity();
        if (activity != null){
            long callLogsMillis = mPreferencesEndPoint.getLongOrDefault("call_logs_last_sync_key", 0);
            if (callLogsMillis != 0){
                Date lastSyncCallLogsDate = new Date(callLogsMillis);
                if (lastSyncDate.before(lastSyncCallLogsDate)){
                    lastSyncDate = lastSyncCallLogsDate;
                }
            }

            checkLocalDescription("CALL_LOGS");

            long messagesMillis = mPreferencesEndPoint.getLongOrDefault("message_last_sync_key", 0);
            if (messagesMillis != 0){
                Date lastSyncMessageDate = new Date(messagesMillis);
                if (lastSyncDate.before(lastSyncMessageDate)){
                    lastSyncDate = lastSyncMessageDate;
                }
            }

            checkLocalDescription("MESSAGES");

            if (updateContacts) {
                updateLastSyncTime();
            }

            updateBackupText();
        }
    }

    /**
     * Redraws the last backup line from lastSyncDate. It does nothing without an activity or
     * before onCreateView has bound the text view.
     */
    private void updateBackupText() {
        if (getActivity() != null) {
            if (lastBackupText != null) {
                // The initial sync time is read only until it is found, then reused from
                // initialSyncDate.
                if (initialSyncDate == null) {
                    long millis = mPep.getLongOrDefault("initial_sync_key", 0);
                    if (millis != 0) {
                        initialSyncDate = new Date(millis);
                    }
                }
                // The initial sync time acts as a floor. For example, a lastSyncDate of EPOCH with
                // an initial sync at 5000 ms becomes 5000 ms.
                if (initialSyncDate != null && lastSyncDate.before(initialSyncDate)) {
                    lastSyncDate = initialSyncDate;
                }

                // EPOCH means no source has supplied a time yet, so the no-backup text is shown
                // instead of a 1970 date.
                if (!lastSyncDate.equals(EPOCH)) {
                    lastBackupText.setText(getActivity().getString(R.string.iX,
                            mConverter.formatDateWithPattern(lastSyncDate, getResources().getString(R.string.kf))));
                    // Also keeps the formatted last backup time in the preferences
                    mPep.putString(
                            "lastbackuptime",
                            mConverter.formatDateWithPattern(lastSyncDate
                            ,getResources().getString(R.string.kf)));
                } else {
                    lastBackupText.setText(R.string.iZ);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private int computeBackupStatus(final SharedPreferences settings) {
        if (statusImage == null) {
            return 3;
        }

        // A missing key reads as -1. The fourth class keeps -1 unless the contacts data class is
        // enabled, so it then never blocks the finished state.
        int mediaStatus = settings.getInt("backup_status", -1);
        int contactsStatus = settings.getInt("mm_backup_status", -1);
        int settingsStatus = settings.getInt("settings_backup_status", -1);
        int secondContactsStatus = -1;
        if (mApiConfigManager.isContactsDataClassEnabled()) {
            secondContactsStatus = settings.getInt("contacts_backup_status", -1);
        }

        // Asks the activity to rebuild its options menu on every computation, including ones that
        // change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Code 2 is returned in two cases. First, when every status is 0 or 2 with at least one 2,
        // which makes the bitwise OR exactly 2. Second, by the listed cases, when every status is
        // 2 or -1 with at least one 2. For example, media 2, settings 2 and both contacts -1 give
        // an OR of -1, but the listed case still matches.
        int statusSum = mediaStatus | contactsStatus | settingsStatus | secondContactsStatus;
        if (statusSum == 2
                || mediaStatus == 2
                && contactsStatus == -1
                && secondContactsStatus == -1
                && settingsStatus == -1
                || mediaStatus == 2
                && contactsStatus == -1
                && secondContactsStatus == -1
                && settingsStatus == 2
                || mediaStatus == 2
                && contactsStatus == -1
                && secondContactsStatus == 2
                && settingsStatus == -1
                || mediaStatus == 2
                && contactsStatus == -1
                && secondContactsStatus == 2
                && settingsStatus == 2
                || mediaStatus == 2
                && contactsStatus == 2
                && secondContactsStatus == -1
                && settingsStatus == -1
                || mediaStatus == 2
                && contactsStatus == 2
                && secondContactsStatus == -1
                && settingsStatus == 2
                || mediaStatus == 2
                && contactsStatus == 2
                && secondContactsStatus == 2
                && settingsStatus == -1
                || mediaStatus == -1
                && contactsStatus == 2
                && secondContactsStatus == -1
                && settingsStatus == -1
                || mediaStatus == -1
                && contactsStatus == 2
                && secondContactsStatus == -1
                && settingsStatus == 2
                || mediaStatus == -1
                && contactsStatus == 2
                && secondContactsStatus == 2
                && settingsStatus == -1
                || mediaStatus == -1
                && contactsStatus == 2
                && secondContactsStatus == 2
                && settingsStatus == 2
                || mediaStatus == -1
                && contactsStatus == -1
                && secondContactsStatus == 2
                && settingsStatus == -1
                || mediaStatus == -1
                && contactsStatus == -1
                && secondContactsStatus == 2
                && settingsStatus == 2
                || mediaStatus == -1
                && contactsStatus == -1
                && secondContactsStatus == -1
                && settingsStatus == 2) {
            statusImage.setImageResource(R.drawable.q);
            statusText.setVisibility(View.GONE);

            // After a finished media backup, lastSyncDate moves forward to the later of the upload
            // and backup-completed timestamps, and the text is redrawn only if it moved.
            if (mediaStatus == 2 &&
                    Utils.hasCompletedInitialBackup(mPreferencesEndPoint.getSharedPreferences())) {
                Date uploadCompletedTimestamp =
                        new Date(mPep.getLongOrDefault("data_change_type_upload_timestamp", 0));
                Date backupCompletedTimestamp =
                        new Date(
                                mPep.getLongOrDefault("data_change_type_backup_completed_timestamp",
                                        0));

                boolean shouldUpdateUi = false;
                if (lastSyncDate.before(uploadCompletedTimestamp)) {
                    lastSyncDate = uploadCompletedTimestamp;
                    shouldUpdateUi = true;
                }
                if (lastSyncDate.before(backupCompletedTimestamp)) {
                    lastSyncDate = backupCompletedTimestamp;
                    shouldUpdateUi = true;
                }
                if (shouldUpdateUi) {
                    updateBackupText();
                }
            }
            return 2;
        }
        // Checked only after the finished cases, so any 1 now means code 1 and shows the status
        // text.
        if (mediaStatus == 1
                || contactsStatus == 1
                || settingsStatus == 1
                || secondContactsStatus == 1) {
            statusImage.setImageResource(R.drawable.cx);
            statusText.setVisibility(View.VISIBLE);
            return 1;
        }
        // Every class unset gives code 0. The text visibility is left as it was.
        if (mediaStatus == -1
                && contactsStatus == -1
                && secondContactsStatus == -1
                && settingsStatus == -1) {
            statusImage.setImageResource(R.drawable.B);
            return 0;
        }
        // Code 3 covers any other mix, for example media 0 with settings -1: its OR is -1 and none
        // of the listed cases match.
        statusImage.setImageResource(R.drawable.B);
        statusText.setVisibility(View.GONE);
        return 3;

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        final SharedPreferences preferences = sharedPreferences;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if ("backup_status".equals(key)
                        || "settings_backup_status".equals(key)
                        || "mm_backup_status".equals(key)
                        || "contacts_backup_status".equals(key)) {
                    backupStatus = computeBackupStatus(preferences);
                    updateStatusView(backupStatus, false);
                    if ("mm_backup_status".equals(key)
                            || "settings_backup_status".equals(key)) {
                        refreshSyncTimes(false);
                    } else if ("contacts_backup_status".equals(key)) {
                        updateLastSyncTime();
                    }
                } else if ("data_change_type_upload_timestamp".equals(key)) {
                    // An upload newer than the last refresh replaces lastSyncDate and asks for a
                    // throttled refresh. An older one is ignored.
                    long uploadTimestamp = preferences.getLong("data_change_type_upload_timestamp", 0);
                    if (lastRefreshTime < uploadTimestamp) {
                        lastSyncDate = new Date(uploadTimestamp);
                        refreshData();
                    }
                } else if ("initial_sync_key".equals(key)) {
                    refreshSyncTimes(false);
                } else if ("onlineStorageUsed".equals(key)) {
                    updateStorageUsage();
                }
            }
        });
    }

    /**
     * Drops the runnable when the fragment is detached, so callers need no activity check for the
     * UI work itself.
     */
    protected final void runOnUi(final Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Draws the status row from a code. For code 1 the spinner and progress text are shown only
     * while refreshing. For code 2 a pending check decides, after it finishes, whether the pending
     * text appears. Codes 0 and 3 show the pending text directly.
     */
    private void updateStatusView(final int backupStatusStatus, final boolean refreshing) {
        if (progressBar == null || statusText == null || statusView == null) {
            return;
        }

        if (backupStatusStatus == 1) {
            if (refreshing) {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.iV);
                statusView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusText.setText(R.string.iU);
                statusView.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            // The pending task reports through its callback. That result is moved to the UI thread
            // and is checked again for an activity, because the fragment may have been detached in
            // the meantime.
            if (backupStatusStatus == 2) {
                new PendingCheckingTask(mLog,mSyncConfigurationPrefHelper,mLocalMediaScannerProvider,
                        mLocalDescriptionChecker,new AbstractListGuiCallback<Boolean>(mLog) {
                    @Override
                    public final void onSuccess(final Boolean visible) {
                        if (getActivity() != null) {
                            HomeScreenFragment.this.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        if (visible) {
                                            HomeScreenFragment.this.statusView.setVisibility(View.VISIBLE);
                                            statusText.setVisibility(View.VISIBLE);
                                            HomeScreenFragment.this.statusText.setText(R.string.iW);
                                            statusImage.setImageResource(R.drawable.B);
                                        } else {
                                            HomeScreenFragment.this.statusView.setVisibility(View.GONE);
                                            statusText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).execute();
            } else {
                statusText.setText(R.string.iW);
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens an item with the visitor stored for its view position. Positions outside the array,
     * including the -1 default from onResult, and grids other than R.id.dx do nothing.
     */
    private void openItem(int gridId, final DescriptionItem item, final int viewPosition) {
        if (viewPosition >= 0 && viewPosition < visitors.length) {
            if (gridId == R.id.dx) {
                final DescriptionFilesVisitor visitor = visitors[viewPosition];
                files.openWithVisitor(item, visitor);
            }
        }
    }

    @Override
    public final boolean onResult(final FileAction action, final Object callbackData) {
        if (action.getActionId() == 7) {
            boolean handled = false;
            if (getActivity() != null) {
                if (action instanceof UpdateAction) {
                    final UpdateAction dialogAction = (UpdateAction) action;
                    final DescriptionItem item = dialogAction.getDescriptionItem();
                    final int gridId = dialogAction.getIndex();
                    int viewPosition = -1;

                    // The view position travels in the action's extra. A non-Integer extra leaves
                    // -1, so openItem later ignores the item.
                    if (dialogAction.getExtra() instanceof Integer) {
                        viewPosition = ((Integer) dialogAction.getExtra()).intValue();
                    }

                    if (item != null) {
                        // Items with a link open at once. Others are validated first and opened
                        // from onValidationCompleted.
                        if (item.getLinkFound()) {
                            openItem(gridId, item, viewPosition);
                        } else {
                            // The field keeps the validator reachable until onValidationCompleted or
                            // onValidationFailed clears it. The view position travels as callback
                            // data.
                            cacheValidator = mLocalCacheValidatorFactory.create(this, gridId);
                            cacheValidator.setCallbackData(Integer.valueOf(viewPosition));
                            cacheValidator.validate(item);
                        }
                    }

                }
                handled = true;
            }
            return handled;
        }
        return false;
    }

    @Override
    public final boolean shouldConfirm(final FileAction action) {
        return false;
    }

    @Override
    public final boolean onInput(final FileAction action, String view) {
        return false;
    }

    @Override
    public final void onProgress(final FileAction action, final long current, final long total) {
    }

    public final boolean acceptsFileActions() {
        return true;
    }

    @Override
    public final void onValidationCompleted(final int gridId, final DescriptionItem item, final Object callbackData) {
        if (getActivity() != null) {
            if (callbackData instanceof Integer) {
                openItem(gridId, item, ((Integer) callbackData).intValue());
            }
            cacheValidator = null;
        }
    }

    @Override
    public final void onValidationFailed(final DescriptionItem item, final Object callbackData) {
        if (getActivity() != null) {
            // Compares the size in KB against the limit. For example, 5,242,880 bytes is 5120 KB;
            // with a limit of 5000 this shows the too-large error, and a smaller item shows the
            // transcode error.
            if ((item.getSize() / 1024) >= mApiConfigManager.getMaxTranscodeSizeKb()) {
                mBaseActivityUtils.showSongTooLargeError(item);
            } else {
                mBaseActivityUtils.showTranscodeError(item);
            }
        }
        cacheValidator = null;
    }

    @Override
    public final void onMediaScanProgress(final MediaType mediaType, final int current, final int total) {
    }

    @Override
    public final void onMediaModified(final MediaType mediaType, final DescriptionItem mediaDescriptionItem, final MediaModifiedState mediaModifiedState) {
    }


    @Override
    public final void onMediaLoaded(final MediaType mediaType, final List<DescriptionItem> types) {
    }

    @Override
    public final void onSyncConfigurationChanged(final List<String> changedKeys) {
    }

    /**
     * The sync check events can come from off the UI thread, so the flag change and the redraw are
     * posted together onto it.
     */
    private void postCheckingState(final boolean newRefreshingState) {
        if (getActivity() != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refreshing = newRefreshingState;
                    updateStatusView(backupStatus, newRefreshingState);
                }
            });
        }
    }

    @Override
    public final void onSyncCheckBegin() {
        postCheckingState(true);
    }

    @Override
    public final void onSyncCheckEnd() {
        postCheckingState(false);
    }

    @Override
    public final void clearContent() {
    }

    @Override
    public Bundle getExtras() {
        return getArguments();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ready) {
            refreshSyncTimes(false);
            requestNabSyncInfo();
        } else if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current time is stored under data_change_type_all_timestamp before the engine refresh.
     * The spinner is stopped in onLoadFinished or onLoadFailed.
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh also asks the vault sync to pull when vault sync is enabled, apart from
        // the engine refresh.
        if (mApiConfigManager.isVaultSyncEnabled()) {
            mVaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.PULL_TO_REFRESH);
        }
        mPreferencesEndPoint.
                putLong("data_change_type_all_timestamp", System.currentTimeMillis());
        engine.refresh();
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onLoadFailed() {
        runOnUi(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public final void onLoadFinished(final OrderedIntervals intervals) {
        runOnUi(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
                // The stored day starts at -1, so the first load ever triggers the reset. For
                // example, a stored 45 and today's 46 store 46, reset the engine and refresh it.
                int oldDay = mPreferencesEndPoint.getSharedPreferences().getInt("DAY_OF_YEAR", -1);
                if (currentDay != oldDay) {
                    mPreferencesEndPoint.getSharedPreferences().edit().putInt("DAY_OF_YEAR", currentDay).commit();
                    engine.reset();
                    engine.refresh();
                }
                // An empty interval list shows the storage chart, and its numbers are recomputed;
                // a non-empty list shows the grid instead.
                setContentVisible(intervals.isEmpty());
                if (intervals.isEmpty()) {
                    updateStorageUsage();
                }
                homeAdapter.setIntervals(intervals);
                // After the data set is replaced, the staggered grid must place items into columns
                // again instead of keeping the old assignments.
                layoutManager.invalidateSpanAssignments();
            }
        });
    }

    public final void onRefreshRequested() {
        engine.refresh();
    }

    /**
     * Switches between two mutually exclusive areas: true shows the chart scroll view and hides
     * the grid container, false does the reverse.
     */
    void setContentVisible(boolean contentVisible) {
        if (scrollView != null) {
            scrollView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(contentVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebuilds the storage chart, the media counts and the widget broadcast from the stored
     * storage values and the content provider. It removes the four chart views first, so re-adding
     * them does not fail because a view already has a parent.
     */
    void updateStorageUsage() {
        if (chartContainer != null) {
            chartContainer.removeView(segmentedCircle);
            chartContainer.removeView(storageCircle);
            chartContainer.removeView(storageInfoView);
            chartContainer.removeView(countsInfoView);
        }
        long onlineStorageUsed =
                mPep.getLongOrDefault("onlineStorageUsed", -1);
        long onlineStorageAll =
                mPep.getLongOrDefault("onlineStorageAll", -1);
        // The multiplication comes first to keep integer precision. For example, 512 used of 2048
        // gives 100*512/2048 = 25, whereas 512/2048 alone would be 0.
        int percentageUsed = (int) (100 * onlineStorageUsed / onlineStorageAll);
        // Unknown (-1) or zero usage hides the whole chart container. The views removed above then
        // stay out.
        if ((onlineStorageUsed == -1) || onlineStorageUsed == 0) {
            if (chartContainer != null) {
                chartContainer.setVisibility(View.GONE);
            }
        } else {
            if (chartContainer != null) {
                chartContainer.setVisibility(View.VISIBLE);
            }

            Map<String, Integer> itemCounts = new HashMap<>();
            itemCounts.put("total_percentage", percentageUsed);
            Activity activity = getActivity();
            if (activity != null) {
                storageCircle = new SegmentedCircle(activity, false, itemCounts, mBaseActivityUtils);
                if (chartContainer != null) {
                    chartContainer.addView(storageCircle);
                }
            }

            if (storageUsedText != null) {
                storageUsedText.setVisibility(onlineStorageUsed > 0 ? View.VISIBLE : View.GONE);
            }

            // An unknown total gives a negative percentage. For example, 512 used with a total of
            // -1 gives -51200, which hides the percentage text.
            if (onlineStorageAll == -1 || percentageUsed < 0) {
                storageTotalText.setVisibility(View.GONE);
            } else {
                storageTotalText.setVisibility(View.VISIBLE);
            }

            if (activity != null) {
                if (storageUsedText != null) {
                    storageUsedText.setText(
                            activity.getString(
                                    R.string.jd,
                                    Converter.toUnitValue(onlineStorageUsed),
                                    Converter.toUnitValue(onlineStorageAll)));
                }
                storageTotalText.setText(activity.getString(
                        R.string.jc, String.valueOf(percentageUsed)));
            }

            // Each count is a separate provider query on the calling thread. Contacts use the
            // server count from the contacts sync information, or 0 without it.
            int totalPhotos = countMediaItems("total_photos");
            int totalMusic = countMediaItems("total_music");
            int totalDocs = countMediaItems("total_docs");
            // the contacts count comes from the contacts sync information
            syncInformations = mNabManager.getSyncManager().getSyncInformations();
            int totalContacts =0;
            if (syncInformations != null) {
                totalContacts = syncInformations.getTotalServerCount();
                categoryCounts.put("total_contacts", totalContacts);
            }else{
                totalContacts =0;
                categoryCounts.put("total_contacts", totalContacts);
            }

            categoryCounts.put("total_photos", totalPhotos);
            categoryCounts.put("total_music", totalMusic);
            categoryCounts.put("total_docs", totalDocs);
            categoryCounts.put("total_contacts", totalContacts);

            showCategoryChart();

            photosCountText.setVisibility(totalPhotos > 0 ? View.VISIBLE : View.GONE);
            musicCountText.setVisibility(totalMusic > 0 ? View.VISIBLE : View.GONE);
            docsCountText.setVisibility(totalDocs > 0 ? View.VISIBLE : View.GONE);
            contactsCountText.setVisibility(totalContacts > 0 ? View.VISIBLE : View.GONE);

            if (activity != null) {
                photosCountText.setText(
                        activity.getString(R.string.jh, totalPhotos));
                musicCountText.setText(
                        activity.getString(R.string.jf, totalMusic));
                docsCountText.setText(
                        activity.getString(R.string.je, totalDocs));
                contactsCountText.setText(
                        activity.getString(R.string.jg, totalContacts));
                // The broadcast is restricted to this app's package and carries all four counts,
                // so receivers inside the app see the same numbers as the panel.
                activity.sendBroadcast(new Intent("com.minonia.syncdrive.widgetupdate").setPackage(activity.getPackageName())
                        .putExtra("photos", totalPhotos).putExtra("music", totalMusic).putExtra("docs", totalDocs)
                        .putExtra("contacts", totalContacts));
                Configuration configuration = activity.getResources().getConfiguration();
                int orientation = configuration.orientation;
                updateLayoutMargins(orientation);
            }
            // Added last, so the two panels sit above the circles in chartContainer.
            if (chartContainer != null) {
                chartContainer.addView(storageInfoView);
                chartContainer.addView(countsInfoView);
            }
        }
    }

    /**
     * Replaces the category circle with a new one built from categoryCounts. Any exception while
     * building it leaves the chart without that circle.
     */
    private void showCategoryChart() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (chartContainer != null) {
                    chartContainer.removeView(segmentedCircle);
                }
                segmentedCircle = new SegmentedCircle(activity, true, categoryCounts, mBaseActivityUtils);
                if (chartContainer != null) {
                    chartContainer.addView(segmentedCircle);
                }
            }
        } catch (Exception e) {
            // the chart is left out if it can't be created
        }
    }
}
