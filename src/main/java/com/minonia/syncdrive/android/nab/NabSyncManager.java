/*
 * Keeps the local view of contact sync state and turns each public request into a background
 * SyncWsgServiceAsyncTask through sendServiceCall. Its package-private fields (syncing, autoSync,
 * cached informations, battery suspension flags, retry counters) are written both here and by
 * those tasks, so a change on either side must keep them consistent. As the battery listener, it
 * queues BATTERY_LOW on each battery change, and BATTERY_OK when the battery is reported fine and
 * something was suspended. Listeners hear of changes only through notifyListeners and
 * notifyIfSyncing, never through setSyncing.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabBatteryState;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NabSyncManager implements NabBatteryState {

    static final String TAG = NabSyncManager.class.getSimpleName();
    private final Context context;
    final NabManager manager;
    final Log log;


    /**
     * A local copy of the server's syncing state, updated by tasks and refreshFromProxy, so it can
     * lag the proxy.
     */
    boolean syncing;
    boolean autoSync;
    /**
     * The last informations stored by a task's onEnd; GET_SYNC_INFORMATIONS returns it from this
     * cache, and it is null until the first retrieval.
     */
    NabSyncInformations syncInformations;

    private List<NabSyncManager$NabSyncListener> listeners;

    /**
     * Created and registered on the first sendServiceCall. It is set back to null if registration
     * throws, so the next call tries again.
     */
    NabSyncManager$ContactCountContentObserver contactCountObserver;

    // when true, forces the synch to reset the sync token on next sync.
    boolean forceNewSync;
    /**
     * When null, SYNCHRONIZE skips the low-battery check and no battery listener is registered.
     */
    NabExternalBattery batteryState;
    private INabParameter parameters;

    /**
     * Counts consecutive re-authentication retries for code 7 and code 9. Each stops at 3 and is
     * reset on success or on the final failure.
     */
    int tokenExpiredCount = 0;
    int invalidUrlCount = 0;
    /**
     * Makes sure this manager is added to the battery source only once, however many calls go out.
     */
    private volatile boolean batteryListenerRegistered = false;
    /**
     * Set by BATTERY_LOW when it turned auto sync off, and used by BATTERY_OK to turn it back on.
     */
    boolean autoSyncSuspendedBattery = false;
    /**
     * Set when a sync is cancelled or refused because of the battery. BATTERY_OK, synchronize and
     * cancelSyncOrDefer clear it.
     */
    boolean syncSuspendedBattery = false;

    public NabSyncManager(Context context, Log log, NabManager manager,NabExternalBattery batteryState,
                          INabParameter parameters) {
        super();
        this.context = context;
        this.log = log;
        this.manager = manager;
        listeners = new ArrayList<NabSyncManager$NabSyncListener>();
        this.batteryState = batteryState;
        this.forceNewSync = false;
        this.parameters = parameters;
    }


    /**
     * A listener already present by equals is ignored, so each one is notified once per
     * notifyListeners.
     */
    public final void addListener(NabSyncManager$NabSyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(NabSyncManager$NabSyncListener listener) {
        listeners.remove(listener);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBatteryChanged() {
        Object[] logArgs = new Object[1];
        logArgs[0] = this;
        // Every battery change is treated as BATTERY_LOW; the task cancels any running sync and
        // turns auto sync off.
        if (manager.isAuthenticated() || syncing) {
            this.sendServiceCall(NabActions.BATTERY_LOW, null, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBatteryResult(final NabResultHandler handler) {
        Object[] logArgs = new Object[1];
        logArgs[0] = this;

        // BATTERY_OK is queued with a null handler, only when authenticated and something was
        // suspended for the battery.
        if (this.manager.isAuthenticated() &&
                (this.syncSuspendedBattery || this.autoSyncSuspendedBattery)) {
            this.sendServiceCall(NabActions.BATTERY_OK, null, null);
        }
    }

    private void sendServiceCall(final NabActions action,
                                 final Map<String, Object> params,
                                 final NabResultHandler handler) {
        new StringBuilder().append("makeServiceCall : ").append(action).toString();

        // The RawContacts observer feeds the change check that GET_SYNC_INFORMATIONS uses to
        // decide whether to retrieve again.
        if (contactCountObserver == null) {
            contactCountObserver = new NabSyncManager$ContactCountContentObserver();
            try {
                this.context.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI,
                        false, contactCountObserver);
            } catch (Exception iae) {
                contactCountObserver = null;
            }
        }

        if (batteryState != null &&
                !batteryListenerRegistered) {
            this.batteryState.addListener(this);
            batteryListenerRegistered = true;
        }
        // Each call creates a new task; AsyncTask requires execute to be called on the main
        // thread.
        new NabSyncManager$SyncWsgServiceAsyncTask(NabSyncManager.this, action,params,handler).execute();
    }

    /**
     * asks the sync server to perform a sync operation
     * @param params a map with the sync parameters
     *
     */
    public final void synchronize(Map<String, Object> params, NabResultHandler handler) {
        if (params == null){
            params = new HashMap<String, Object>();
        }
        // forceNewSync is applied after this, so it wins when both flags are set: resume becomes
        // false and new-sync becomes true.
        if (this.syncSuspendedBattery) {
            // the sync was suspended because of a low battery: resume it
            params.put("sync-force-resume-last-sync", true);
            params.put("sync-force-new-sync", false);
        }

        if (this.forceNewSync) {
            params.put("sync-force-resume-last-sync", false);
            params.put("sync-force-new-sync", true);
        }

        // can be null
        if (parameters != null) {
            // Header names and values both come from parameters, and the map is sent under
            // "sync-headers".
            Map<String,String> headers = new HashMap<String, String>();
            headers.put(parameters.getPlatformHeader(), parameters.getPlatform());
            headers.put(parameters.getIdentifierHeader(), parameters.getIdentifier());
            params.put("sync-headers", headers);
        }


        // Cleared before sending; the SYNCHRONIZE task sets it again if the battery is still low.
        syncSuspendedBattery = false;
        sendServiceCall(NabActions.SYNCHRONIZE, params, handler);
    }

    /**
     * asks the remote server to cancel an ongoing sync operation
     */
    public final void cancelSync() {
        cancelSyncOrDefer();
    }

    /**
     * Does nothing when unauthenticated. If the sync was already refused for the battery, nothing
     * runs on the server, so the next sync is marked as new instead of sending a cancel.
     */
    protected final void cancelSyncOrDefer() {
        if (manager.isAuthenticated()) {
            if (syncSuspendedBattery) {
                // the sync has already been denied due to the battery life being low
                forceNewSync = true;
                syncSuspendedBattery = false;
            }
            else sendServiceCall(NabActions.CANCEL_SYNC, null, null);
        }
    }

    /**
     * asks the sync server to get the Synchronization account used
     *
     */
    public final void getSyncAccount(final NabResultHandler handler) {
        sendServiceCall(NabActions.GET_SYNC_ACCOUNT, null, handler);
    }

    /**
     * asks the sync server to set the Synchronization account to be used
     * @param nabAccounts the accounts to synchronize
     *
     */
    public final void setSyncAccounts(List<NabAccount> nabAccounts) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nab_accounts", nabAccounts);

        sendServiceCall(NabActions.SET_SYNC_ACCOUNT, params, null);
    }

    /**
     * asks the sync server to get the last sync informations
     *
     */
    public final void requestSyncInformations(final NabResultHandler handler,
                                              final boolean forceRetrieval ) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // Full retrieval is always requested, so the answer normally arrives through the task's
        // onEnd rather than onPostExecute.
        params.put("nab_sync_informations_full", true);

        sendServiceCall(NabActions.GET_SYNC_INFORMATIONS, params, handler);
    }

    public final NabSyncInformations  getSyncInformations() {
        return syncInformations;
    }

    /**
     * Reads both flags from a proxy the caller supplies; on NabException the previous values are
     * kept.
     */
    public final void refreshFromProxy(final NabProxy proxy) {
        try {
            this.autoSync = proxy.getSynchronization2().isAutoSyncEnabled();
            this.syncing = proxy.getSynchronization2().isSyncing();
            this.setSyncing(this.syncing);
            notifyIfSyncing();
        } catch (NabException e) {
        }
    }

    public final void  notifyIfSyncing() {
        if (this.syncing) {
            notifyListeners();
        }
    }

    public final boolean isAutoSync() {
        return autoSync;
    }

    public final boolean isSyncing2() {
        return syncing;
    }

    public final void setAutoSync(final boolean value, final NabResultHandler handler) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("nab_auto_sync", value);
        sendServiceCall(NabActions.SET_AUTO_SYNC, params, null);
        // autoSync is updated locally at once, before the queued task reaches the proxy.
        this.autoSync = value;
    }

    public final void setWifiOnly(final boolean value, final NabResultHandler handler) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("nab_only_wifi", value);
        sendServiceCall(NabActions.SET_NETWORK, params, null);
    }

    public final void setAllowRoaming(final boolean value, final NabResultHandler handler) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("nab_allow_roaming", value);
        sendServiceCall(NabActions.SET_ALLOW_ROAMING, params, null);
    }

    /**
     * Only stores the value; callers must call notifyListeners themselves if listeners should hear
     * of it.
     */
    public final void setSyncing(final boolean value) {
        if (syncing != value) {
            syncing = value;
        }
    }

    final void notifyListeners() {
        // Listeners must not add or remove listeners inside onSyncChanged, because the ArrayList
        // iterator would throw ConcurrentModificationException.
        for (NabSyncManager$NabSyncListener listener : listeners) {
            listener.onSyncChanged();
        }
    }
}
