/*
 * Keeps the vault's sync state for one account and turns data changes, list refreshes and sync
 * reports into Android sync requests. Broadcasts from the vault sync are handled on a dedicated
 * thread; they update the sync flags and backoff counters and notify weakly held listeners. Rises
 * in the data-change timestamps stored in preferences raise maxKnownTimestamp and call
 * scheduleSync. scheduleSync picks a type and delay for the single SyncRunnable on the main-looper
 * handler, and that runnable may call requestSync. setAccount must be called first, since
 * requestSync and cancelSync do nothing without an account.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VaultSyncManager extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener,
        Constants {

    /**
     * The largest stored value among these keys becomes maxKnownTimestamp. A change to any of them
     * can schedule a sync, and the success reports write the first key.
     */
    private static final String[] DATA_CHANGE_TIMESTAMP_KEYS = {"data_change_type_all_timestamp",
            "data_change_type_delete_timestamp", "data_change_type_favorite_timestamp",
            "data_change_type_upload_timestamp"};
    final Log log;
    private final Context context;
    private final String syncAuthority;
    private final PreferencesEndPoint preferences;
    private final PreferenceManager preferenceManager;
    private final Handler handler;
    private final VaultSyncManager$SyncRunnable syncRunnable;

    /**
     * Weak references, so registering does not keep a listener alive; every access synchronizes on
     * the list itself.
     */
    final private List<WeakReference<VaultSyncManager.OnVaultSyncListener>> listeners = new ArrayList<>();
    /**
     * While null, requestSync and cancelSync return false; cancelSync sets it back to null.
     */
    private volatile Account account;
    private volatile boolean syncing = false;
    /**
     * Finish time carried by the last success report; shouldSync and scheduleSync compare against
     * it.
     */
    private volatile long lastFinishedTimestamp = 0;
    private long requestedTimestamp = 0;
    /**
     * Highest data-change timestamp seen; scheduleSync requests a DATA_CHANGED sync while
     * lastRequestTimestamp is below it.
     */
    private volatile long maxKnownTimestamp = 0;
    /**
     * Package-private so SyncRunnable can read it; set only by requestSync.
     */
    long lastRequestTimestamp = 0;
    /**
     * Updated count of the last full success; zero sends scheduleSync into its backoff branch.
     */
    long lastUpdatedCount = 0;
    /**
     * Successes in a row that reported no updates; it is reset by a success with updates, by a
     * failure, or once the hour-long window expires.
     */
    private volatile int accumulatedSyncCount = 0;
    /**
     * When accumulatedSyncCount became 1; 0 means no backoff window is open.
     */
    private volatile long accumulationStartTime = 0;
    /**
     * Set by SyncRunnable when it handles a data-change or pull-to-refresh request.
     */
    long lastRunTimestamp = 0;
    private int requestCount = 0;
    private volatile boolean hasSynced = false;
    /**
     * Set by pause and cleared by the next change to a data-change key; while set, shouldSync
     * returns false.
     */
    private volatile boolean paused = false;
    /**
     * False after a failure report or reset, which keeps shouldSync false until a success report
     * arrives.
     */
    private volatile boolean lastSyncSucceeded = true;
    /**
     * Mirrors the persisted flag; until it is set, the next success forces a UI refresh.
     */
    private volatile boolean initialSyncDone = false;
    /**
     * Persisted too; while true, onSharedPreferenceChanged ignores rises in the data-change
     * timestamps.
     */
    private volatile boolean partiallySynced = false;


    @Inject
    public VaultSyncManager(Log log, Context context,
            PreferencesEndPoint preferences, PreferenceManager preferenceManager) {
        this.log = log;
        this.context = context;
        // The authority of the vault's sync adapter, and the reports that its sync sends.
        this.syncAuthority = this.context.getPackageName() + ".cloudsdk.vault.sync";
        // Five report actions: started, failed, progress, partial success and success.
        IntentFilter filter = new IntentFilter("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED");
        filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED");
        filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_PROGRESS");
        filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_PARTIALLY_SUCCEED");
        filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED");
        // Told on a thread of its own: sign-in waits on the main thread for the first sync's report
        // (IntentActivityManagerImpl.triggerInitialSync).
        HandlerThread reports = new HandlerThread("VaultSyncReports");
        reports.start();
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, filter, null, new Handler(reports.getLooper()),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter, null, new Handler(reports.getLooper()));
        }
        this.preferences = preferences;
        this.preferenceManager = preferenceManager;
        initialSyncDone = this.preferenceManager.isInitialVaultSyncDone();
        partiallySynced = this.preferenceManager.isVaultPartiallySynced();
        // The handler runs SyncRunnable on the main thread, while onReceive runs on the report
        // thread, which is why the shared flags are volatile.
        handler = new Handler(Looper.getMainLooper());
        this.preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Seeds maxKnownTimestamp from stored values, so only later rises trigger scheduleSync.
        loadMaxTimestamp();
        syncRunnable = new VaultSyncManager$SyncRunnable(this, (byte) 0);
    }

    public final void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Listeners are compared by identity, so adding the same object twice keeps one entry.
     */
    public final void addListener(VaultSyncManager.OnVaultSyncListener listener) {
        boolean exist = false;
        synchronized (listeners) {
            for (WeakReference<VaultSyncManager.OnVaultSyncListener> ref : listeners) {
                if (listener == ref.get()) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Removes the first match only; addListener never stores duplicates, so there is at most one.
     */
    public final void removeListener(VaultSyncManager.OnVaultSyncListener listener) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i += 1) {
                if (listener == listeners.get(i).get()) {
                    listeners.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED".equals(action)) {
            // Start of a run: any earlier partial state is cleared, in memory and in preferences.
            hasSynced = true;
            syncing = true;
            partiallySynced = false;
            preferenceManager.setVaultPartiallySynced(false);
        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED".equals(action)) {
            boolean forceRefresh = false;
            // The first success after install or reset is persisted and always asks listeners to
            // refresh.
            if (!initialSyncDone) {
                preferenceManager.setInitialVaultSyncDone(true);
                initialSyncDone = true;
                forceRefresh = true;
            }
            hasSynced = true;
            lastSyncSucceeded = true;
            syncing = false;
            partiallySynced = false;
            preferenceManager.setVaultPartiallySynced(false);
            // Example: three successes with no updates leave the count at 3, with the start time
            // taken at the first; one success with updates zeroes both.
            accumulatedSyncCount += 1;
            if (accumulatedSyncCount == 1) {
                accumulationStartTime = System.currentTimeMillis();
            }
            // Missing extras read as 0.
            lastFinishedTimestamp = intent.getLongExtra("vault_sync_finished_timestamp", 0);
            requestedTimestamp = intent.getLongExtra("vault_sync_requested_timestamp", 0);
            lastUpdatedCount = intent.getLongExtra("vault_sync_total_updated_count", 0);
            if (lastUpdatedCount > 0) {
                accumulatedSyncCount = 0;
                accumulationStartTime = 0;
            }
            boolean refreshUI = forceRefresh || intent.getBooleanExtra("vault_sync_to_refresh_ui", false);
            if (refreshUI) {
                // A refresh is published by moving the all-types timestamp to the sync's finish
                // time.
                preferences.putLong("data_change_type_all_timestamp", lastFinishedTimestamp);
            }
            synchronized (listeners) {
                // Callbacks run while the lock is held, and the lock is reentrant. Iterating a
                // copy lets a listener call addListener or removeListener without breaking the
                // loop.
                for (WeakReference<VaultSyncManager.OnVaultSyncListener> ref : new ArrayList<>(listeners)) {
                    VaultSyncManager.OnVaultSyncListener listener = ref.get();
                    if (listener != null) {
                        listener.onSyncSucceed(lastUpdatedCount, refreshUI);
                    }
                }
            }
        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_PARTIALLY_SUCCEED".equals(action)) {
            final long updatedCount = intent.getLongExtra("vault_sync_total_updated_count", 0);
            // Partial reports with no updated items are ignored entirely.
            if (updatedCount > 0) {
                if (!partiallySynced) {
                    // partiallySynced is set before the timestamp write, and
                    // onSharedPreferenceChanged ignores rises while it is true.
                    preferenceManager.setVaultPartiallySynced(true);
                    partiallySynced = true;
                }
                final long refreshTimestamp = intent.getLongExtra("vault_sync_finished_timestamp", 0);
                preferences.putLong("data_change_type_all_timestamp", refreshTimestamp);
                synchronized (listeners) {
                    for (WeakReference<VaultSyncManager.OnVaultSyncListener> ref : new ArrayList<>(listeners)) {
                        VaultSyncManager.OnVaultSyncListener listener = ref.get();
                        if (listener != null) {
                            // Partial results always ask for a UI refresh.
                            listener.onSyncSucceed(updatedCount, true);
                        }
                    }
                }
            }
        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_PROGRESS".equals(action)) {
            // Progress asks for a refresh only before the initial sync has been done.
            boolean refreshUI = !initialSyncDone && intent.getBooleanExtra("vault_sync_to_refresh_ui", false);
            synchronized (listeners) {
                for (WeakReference<VaultSyncManager.OnVaultSyncListener> ref : new ArrayList<>(listeners)) {
                    VaultSyncManager.OnVaultSyncListener listener = ref.get();
                    // Only listeners that also implement the progress interface are told.
                    if (listener instanceof VaultSyncManager$OnVaultSyncProgressListener) {
                        ((VaultSyncManager$OnVaultSyncProgressListener) listener).onSyncProgress(refreshUI);
                    }
                }
            }
        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED".equals(action)) {
            hasSynced = true;
            // Failure makes shouldSync false and drops the no-update backoff.
            lastSyncSucceeded = false;
            syncing = false;
            partiallySynced = false;
            preferenceManager.setVaultPartiallySynced(false);
            accumulatedSyncCount = 0;
            accumulationStartTime = 0;
            long latency = intent.getLongExtra("vault_sync_finished_timestamp", 0)
                    - intent.getLongExtra("vault_sync_requested_timestamp", 0);
            synchronized (listeners) {
                for (WeakReference<VaultSyncManager.OnVaultSyncListener> ref : new ArrayList<>(listeners)) {
                    VaultSyncManager.OnVaultSyncListener listener = ref.get();
                    if (listener != null) {
                        listener.onSyncFailed();
                    }
                }
            }
        }
    }


    /**
     * Cancels any pending run, then posts SyncRunnable once with one of three types. DATA_CHANGED
     * runs at once when shouldSync is false and a data change is newer than the last request.
     * PULL_TO_REFRESH is used when the list query starts at its first item. Otherwise, a backoff
     * or a NORMAL delay is used.
     */
    public final void scheduleSync(ListQueryDto listQueryDto) {
        long now = System.currentTimeMillis();
        // Delays double while a sync is running: 5000 ms instead of 2500 ms.
        long delayInterval = syncing ? 5000L : 2500L;
        boolean synced = hasSynced;
        handler.removeCallbacks(syncRunnable);
        boolean scheduled = false;
        if (!shouldSync()) {
            if (lastRequestTimestamp < maxKnownTimestamp) {
                syncRunnable.requestType = VaultSyncManager.RequestSyncType.DATA_CHANGED;
                handler.postDelayed(syncRunnable, 0);
                scheduled = true;
            }
        }
        if (!scheduled && listQueryDto != null && listQueryDto.getStartItem() <= 1) {
            syncRunnable.requestType = VaultSyncManager.RequestSyncType.PULL_TO_REFRESH;
            // Example, not syncing: if the last run was 6 s ago, 6000 > 5000 and the run starts at
            // once; if it was 4 s ago, it waits 2500 ms.
            if (now - lastRunTimestamp > delayInterval * 2) {
                handler.postDelayed(syncRunnable, 0);
            } else {
                handler.postDelayed(syncRunnable, delayInterval);
            }
            scheduled = true;
        }
        if (!scheduled) {
            if (lastUpdatedCount == 0) {
                // Back off while syncs keep returning no updates; the backoff resets after an hour.
                boolean timeout = false;
                if (accumulationStartTime != 0
                        && now - accumulationStartTime >= 3600000L) {
                    accumulationStartTime = 0;
                    accumulatedSyncCount = 0;
                    timeout = true;
                    syncRunnable.requestType = VaultSyncManager.RequestSyncType.ACCUMULATION_RESET;
                }
                long actualDelay;
                if (accumulatedSyncCount == 0) {
                    if (!timeout) {
                        syncRunnable.requestType = VaultSyncManager.RequestSyncType.ACCUMULATION_INIT;
                        actualDelay = delayInterval;
                    } else {
                        actualDelay = 0;
                    }
                } else if (accumulatedSyncCount <= 3) {
                    syncRunnable.requestType = VaultSyncManager.RequestSyncType.ACCUMULATION_PROJECTION;
                    actualDelay = Math.max(90000L, delayInterval * accumulatedSyncCount
                            * accumulatedSyncCount * accumulatedSyncCount);
                } else {
                    // Grows with the fourth power and is capped at one hour. Example, not syncing:
                    // 4 gives 2500*256 = 640000 ms, and 7 gives 6002500, which is cut to 3600000.
                    syncRunnable.requestType = VaultSyncManager.RequestSyncType.ACCUMULATION_PROJECTION;
                    actualDelay = Math.min(delayInterval * accumulatedSyncCount * accumulatedSyncCount
                            * accumulatedSyncCount * accumulatedSyncCount, 3600000L);
                }
                // Time left in the hour-long window. Example: started 50 minutes ago gives 600000
                // ms, so the delay is at most 10 minutes. With no window open the start time is 0,
                // so the value is huge and does not limit the delay.
                long stalling = 3600000L
                        - (now - accumulationStartTime);
                actualDelay = Math.min(actualDelay, Math.abs(stalling));
                handler.postDelayed(syncRunnable, actualDelay);
            } else {
                // After a sync with updates, run at once only if the last finish is over a minute
                // old and the last request at least 30 s old; otherwise wait 30 s.
                syncRunnable.requestType = VaultSyncManager.RequestSyncType.NORMAL;
                if (now - lastFinishedTimestamp > 60000L
                        && now - lastRequestTimestamp >= 30000L) {
                    handler.postDelayed(syncRunnable, 0);
                } else {
                    handler.postDelayed(syncRunnable, 30000L);
                }
            }
        }
    }

    /**
     * True only when not paused, the last sync succeeded, and either no sync has happened yet or a
     * sync finished after the newest known data change. Example: max 1000 and last finish 1500
     * gives true.
     */
    public final boolean shouldSync() {
        boolean hasRemotePendingChange = false;
        if (!paused && lastSyncSucceeded) {
            hasRemotePendingChange = !hasSynced || maxKnownTimestamp < lastFinishedTimestamp;
        }
        return hasRemotePendingChange;
    }

    public final void pause() {
        paused = true;
    }

    public final boolean hasSynced() {
        return hasSynced;
    }

    public final boolean isPartiallySynced() {
        return partiallySynced;
    }

    public final boolean requestSync(VaultSyncManager.RequestSyncType type) {
        boolean succeed = false;
        if (account != null) {
            // A direct request replaces any pending scheduled run.
            handler.removeCallbacks(syncRunnable);
            Bundle bundle = new Bundle();
            // Standard ContentResolver extras: a manual sync ignores the user's auto-sync setting
            // and backoff, and an expedited one is queued first.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            requestCount += 1;
            long now = System.currentTimeMillis();
            lastRequestTimestamp = now;
            bundle.putLong("vault_sync_requested_timestamp", lastRequestTimestamp);
            // The same key is read back from the success and progress reports in onReceive;
            // DATA_CHANGED and INITIAL requests ask for no refresh.
            bundle.putBoolean("vault_sync_to_refresh_ui", type != VaultSyncManager.RequestSyncType.DATA_CHANGED && type != VaultSyncManager.RequestSyncType.INITIAL);
            // An initial request stops a running vault sync so that the new one starts from the
            // beginning.
            if (type == VaultSyncManager.RequestSyncType.INITIAL && ContentResolver.isSyncActive(account, syncAuthority)) {
                ContentResolver.cancelSync(account, syncAuthority);
            }
            ContentResolver.requestSync(account, syncAuthority, bundle);
            succeed = true;
        }
        return succeed;
    }

    public final boolean cancelSync(boolean disableAutoSync) {
        boolean succeed = false;
        if (account != null) {
            handler.removeCallbacks(syncRunnable);
            ContentResolver.cancelSync(account, syncAuthority);
            // Later requests return false until setAccount is called again.
            account = null;
            succeed = true;
        }
        return succeed;
    }

    /**
     * The next success is treated as the first one again. Until then shouldSync is false, because
     * lastSyncSucceeded is false; the persisted initial-sync flag is left as it is.
     */
    public final void reset() {
        initialSyncDone = false;
        hasSynced = false;
        lastSyncSucceeded = false;
    }

    private void loadMaxTimestamp() {
        for (String key : DATA_CHANGE_TIMESTAMP_KEYS) {
            // Missing keys count as 0.
            long timestamp = preferences.getLongOrDefault(key, 0);
            if (timestamp > maxKnownTimestamp) {
                maxKnownTimestamp = timestamp;
            }
        }
    }

    public final boolean isSyncing() {
        return syncing;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean match = false;
        // A null key, or one outside the list, matches nothing and changes nothing.
        for (String trigger : DATA_CHANGE_TIMESTAMP_KEYS) {
            if (trigger.equals(key)) {
                match = true;
                break;
            }
        }
        if (match) {
            long timestamp = preferences.getLongOrDefault(key, 0);
            // Called with null, so scheduleSync skips its pull-to-refresh branch.
            if (timestamp > maxKnownTimestamp && !partiallySynced) {
                maxKnownTimestamp = timestamp;
                scheduleSync(null);
            }
            // Any change to a data-change key lifts a pause, even when the value did not rise.
            paused = false;
        }
    }

    /** Told how each vault sync ended. */
    public interface OnVaultSyncListener {
        /**
         * syncCount is the updated-item count from the report; toRefreshUi is true when the report
         * or a first or partial sync calls for a refresh.
         */
        void onSyncSucceed(long syncCount, boolean toRefreshUi);

        void onSyncFailed();
    }

    /** Why a sync was asked for; it decides how the request is merged with the running one. */
    public enum RequestSyncType {
        UNKNOWN,
        /**
         * requestSync cancels an active vault sync before sending this type.
         */
        INITIAL,
        NORMAL,
        /**
         * SyncRunnable sends a request only for this type and PULL_TO_REFRESH.
         */
        DATA_CHANGED,
        PULL_TO_REFRESH,
        /**
         * Backoff types set by scheduleSync after syncs that reported no updates.
         */
        ACCUMULATION_INIT,
        ACCUMULATION_RESET,
        ACCUMULATION_PROJECTION
    }
}
