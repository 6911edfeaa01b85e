/*
 * Settings live in a private SharedPreferences file, so the parameters, registered databases,
 * accounts, device id and server totals outlive the process. Observers, HTTP headers and the
 * history live only in memory. startSync checks the network and the stored server URL on the
 * caller's thread, then runs runSync on one background thread; that thread's presence is what
 * isSyncing reports. stopSync only raises flags, which the session polls through its listener.
 * Observers are called on whichever thread produced the state: the caller's thread for refusals,
 * otherwise the sync thread or the pending-count thread.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.impl.DefaultApiLauncher;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.remoteaccess.RemoteAccessManager;
import com.vallevel.sync.client.engine.SyncSession;
import com.torsavio.android.sync.provider.ContactsCloudProvider;
import com.vallevel.transfer.client.contact.BContactConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sync launcher: keeps the sync parameters, databases and accounts, and runs the SyncML
 * sessions (SyncSession) of the databases with the contacts sync server, whose address and token
 * the user directory's sign-in gave; it tells its observers each state and keeps the history.
 */
public class DefaultSyncLauncher extends BAbstractSyncLauncherImpl {

    private static final String TAG = "SYNC - DefaultSyncLauncher - ";
    private static final String PREFS = "sync_launcher";

    /**
     * The list is copy-on-write, so notifyState can run on the sync thread while observers
     * register or unregister from other threads.
     */
    private final List<SyncObserver> observers = new CopyOnWriteArrayList<SyncObserver>();
    private final SyncHistoryList history = new SyncHistoryList();
    /**
     * Guarded by its own monitor, because setHttpHeaders and headers() may run on different
     * threads.
     */
    private final Map<String, String> httpHeaders = new HashMap<String, String>();
    private SharedPreferences prefs;
    /**
     * Set just before the sync thread starts and cleared by that thread in a finally block.
     * isSyncing therefore stays true until runSync has finished, history and final state included.
     */
    private volatile Thread syncThread;
    /**
     * Polled by the session through the listener's isCancelled; reset at each start.
     */
    private volatile boolean cancelled;
    /**
     * When a cancelled sync ends, this chooses between SUSPENDED, recorded as suspended in the
     * history, and a plain END_SYNC.
     */
    private volatile boolean suspend;
    /**
     * These values are what resumeLastSync uses before any sync was requested. startSync
     * overwrites them even when its checks then refuse the sync.
     */
    private SyncProfile lastProfile = SyncProfile.SYNC;
    private SyncDatabase[] lastDatabases = { SyncDatabase.CONTACT };
    private SyncType lastType = SyncType.SYNC_TYPE_MODE_MANUAL;

    @Override
    public void init(Context context, int options) {
        this.context = context;
        // init must run before any method that reads prefs; getInstance guarantees this by calling
        // init before returning the instance.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void close() {
        // Cancels a running sync without marking it suspended. The sync thread may still be
        // finishing after close returns, but with the observers cleared, its later states reach
        // nobody.
        stopSync(false);
        observers.clear();
    }

    @Override
    public void setAccountFilePath(String path) {
        prefs.edit().putString("account_file", path).commit();
    }

    @Override
    public Map<SyncConfigKey, Object> getSyncParameters() {
        Map<SyncConfigKey, Object> parameters = new EnumMap<SyncConfigKey, Object>(SyncConfigKey.class);
        // Defaults to SYNC_TRANSFER_MODE_ALL when nothing is stored. valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        parameters.put(SyncConfigKey.SYNC_TRANSFER_MODE,
                SyncConfigTransferMode.valueOf(prefs.getString("transfer_mode", SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL.name())));
        // The auto mode has no default: the key stays out of the map until setSyncParameters has
        // stored a value.
        if (prefs.contains("transfer_mode_auto")) {
            parameters.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
                    SyncConfigTransferMode.valueOf(prefs.getString("transfer_mode_auto", null)));
        }
        parameters.put(SyncConfigKey.SYNC_WHILE_ROAMING, prefs.getBoolean("roaming", false));
        return parameters;
    }

    @Override
    public void setSyncParameters(Map<SyncConfigKey, Object> parameters) throws SyncException {
        if (parameters == null) {
            throw new SyncException(3);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Each key is written only when its value has the expected type. A missing or wrongly
        // typed entry keeps what is already stored, so a partial map updates just its own keys.
        Object mode = parameters.get(SyncConfigKey.SYNC_TRANSFER_MODE);
        if (mode instanceof SyncConfigTransferMode) {
            editor.putString("transfer_mode", ((SyncConfigTransferMode) mode).name());
        }
        Object auto = parameters.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO);
        if (auto instanceof SyncConfigTransferMode) {
            editor.putString("transfer_mode_auto", ((SyncConfigTransferMode) auto).name());
        }
        Object roaming = parameters.get(SyncConfigKey.SYNC_WHILE_ROAMING);
        if (roaming instanceof Boolean) {
            editor.putBoolean("roaming", (Boolean) roaming);
        }
        editor.commit();
    }

    @Override
    public Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(SyncDatabase database) {
        Map<SyncDatabaseConfigKey, Object> configuration = new EnumMap<SyncDatabaseConfigKey, Object>(SyncDatabaseConfigKey.class);
        // Keys are built from the enum name, for example auto_sync_CONTACT. A database that was
        // never registered reads as false.
        configuration.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, prefs.getBoolean("auto_sync_" + database, false));
        return configuration;
    }

    @Override
    public void registerDatabase(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> configuration) throws SyncException {
        if (database == null) {
            throw new SyncException(3);
        }
        Object auto = configuration == null ? null : configuration.get(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC);
        // A null configuration, or any value other than Boolean.TRUE, stores auto sync as false.
        prefs.edit().putBoolean("registered_" + database, true)
                .putBoolean("auto_sync_" + database, Boolean.TRUE.equals(auto)).commit();
    }

    @Override
    public void setHttpHeaders(Map<String, String> headers) {
        // Replaces the whole set of headers rather than merging into it; null clears them all.
        synchronized (httpHeaders) {
            httpHeaders.clear();
            if (headers != null) {
                httpHeaders.putAll(headers);
            }
        }
    }

    @Override
    public List<SyncAccount> getContactSyncAccounts() {
        List<SyncAccount> accounts = new ArrayList<SyncAccount>();
        // Accounts are stored one per line, as five tab-separated fields in the order
        // setContactSyncAccounts writes them.
        String stored = prefs.getString("accounts", "");
        for (String line : stored.split("\n")) {
            // The limit of -1 keeps trailing empty fields, so a line whose last field is empty
            // still splits into five. Lines with any other count are skipped, such as the single
            // empty line of an empty store.
            String[] f = line.split("\t", -1);
            if (f.length == 5) {
                // parseBoolean gives false for any text except true, in any letter case.
                accounts.add(new SyncAccount(f[0], f[1], f[2], Boolean.parseBoolean(f[3]), Boolean.parseBoolean(f[4])));
            }
        }
        return accounts;
    }

    @Override
    public void setContactSyncAccounts(ArrayList<SyncAccount> accounts) throws SyncException {
        if (accounts == null) {
            throw new SyncException(3);
        }
        StringBuilder sb = new StringBuilder();
        // Replaces the stored list as a whole. An empty list stores an empty string, which reads
        // back as no accounts.
        for (SyncAccount a : accounts) {
            sb.append(a.getAccountDisplayName()).append('\t').append(a.getAccountName()).append('\t')
                    .append(a.getAccountType()).append('\t').append(a.isDefault()).append('\t').append(a.isReadWrite()).append('\n');
        }
        prefs.edit().putString("accounts", sb.toString()).commit();
    }

    /**
     * The method is synchronized, so two callers cannot both pass the isSyncing check and start
     * two threads.
     */
    @Override
    public synchronized void startSync(final SyncProfile profile, final SyncDatabase[] databases, final SyncType type)
            throws SyncException {
        // A null or empty array of databases throws code 3.
        if (databases == null || databases.length == 0) {
            throw new SyncException(3);
        }
        // A start while a sync is running is not thrown to the caller. Observers get START_SYNC
        // with SYNC_ALREADY_STARTED, the running sync goes on untouched, and no history is added.
        if (isSyncing()) {
            notifyState(SyncState.START_SYNC, SyncRetCode.SYNC_ALREADY_STARTED, null);
            return;
        }
        // The request is saved before the checks, so resumeLastSync retries it even when it is
        // refused below.
        lastProfile = profile;
        lastDatabases = databases;
        lastType = type;
        // Network problems come first: an empty server URL is reported only when the network check
        // has passed.
        SyncRetCode refused = checkNetwork();
        final String url = RemoteAccessManager.getUserParameter(context, "url");
        if (refused == null && TextUtils.isEmpty(url)) {
            refused = SyncRetCode.INVALID_URL;
        }
        // A refusal is sent to the observers and recorded in the history with no database entries
        // and not suspended; no thread starts.
        if (refused != null) {
            notifyState(SyncState.START_SYNC, refused, null);
            addHistory(refused, type, null, false);
            return;
        }
        // The flags are reset before the thread exists, so a stop left over from an earlier sync
        // cannot cancel this one.
        cancelled = false;
        suspend = false;
        // OK is sent on the caller's thread before the sync thread starts, so observers always see
        // START_SYNC before any session state.
        notifyState(SyncState.START_SYNC, SyncRetCode.OK, null);
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runSync(url, profile, databases, type);
                } finally {
                    // Cleared in finally, so that even if runSync throws, isSyncing turns false
                    // and a new sync can start.
                    syncThread = null;
                }
            }
        }, "sync-launcher");
        syncThread.start();
    }

    /** The reason the network can't be used for a sync now, or null when it can. */
    private SyncRetCode checkNetwork() {
        // A missing ConnectivityManager is treated the same as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return SyncRetCode.NETWORK_UNAVAILABLE;
        }
        // The mode is read through getSyncParameters, so an unset mode counts as ALL and never
        // refuses the sync.
        Object mode = getSyncParameters().get(SyncConfigKey.SYNC_TRANSFER_MODE);
        // For example, mode WIFI over a mobile network gives TRANSFER_MODE_MISMATCH, while mode
        // ALL accepts any connected network type.
        if (mode == SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI && info.getType() != ConnectivityManager.TYPE_WIFI) {
            return SyncRetCode.TRANSFER_MODE_MISMATCH;
        }
        // Roaming is refused unless the roaming preference was stored as true; it defaults to
        // false.
        if (info.isRoaming() && !prefs.getBoolean("roaming", false)) {
            return SyncRetCode.ROAMING_NOT_ALLOWED;
        }
        return null;
    }

    private Map<String, String> headers() {
        Map<String, String> headers;
        synchronized (httpHeaders) {
            // The copy is taken under the lock, so the session gets a snapshot that later
            // setHttpHeaders calls do not change.
            headers = new HashMap<String, String>(httpHeaders);
        }
        // Drops a null header name, which the HashMap copy allows.
        headers.remove(null);
        String token = RemoteAccessManager.getUserParameter(context, "authtoken");
        if (!TextUtils.isEmpty(token)) {
            // A stored token replaces any Authorization header the caller set. With no token, the
            // caller's value is sent as given.
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    private String deviceId() {
        // Created on first use and kept in prefs, so the same device id is sent across syncs and
        // restarts.
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = "dev-" + UUID.randomUUID();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    private void runSync(String url, SyncProfile profile, SyncDatabase[] databases, SyncType type) {
        List<SyncHistory.DatabaseHistory> dbHistories = new ArrayList<SyncHistory.DatabaseHistory>();
        SyncRetCode code = SyncRetCode.OK;
        // One session, with one header snapshot and one device id, serves every database in this
        // run.
        SyncSession session = new SyncSession(context, url, headers(), deviceId());
        for (final SyncDatabase database : databases) {
            if (database != SyncDatabase.CONTACT) {
                continue; // only the contacts have a connector in this build
            }
            int dbId = SyncTools.getDbId(database);
            BContactConnector connector = new BContactConnector();
            SyncSession.Result result;
            try {
                connector.initConnector(context, dbId, new HashMap<String, String>(), null);
                // The profile chooses both the connector's open mode and the session's restore
                // flag, so a RESTORE opens and runs differently from a SYNC.
                connector.open(profile == SyncProfile.RESTORE ? 6 : 1);
                // a sync that the client alerts (a new sync, its sync token reset) is a slow sync:
                // every item of both sides is compared
                result = session.run(dbId, connector, profile == SyncProfile.RESTORE,
                        type == SyncType.SYNC_TYPE_MODE_CLIENT_ALERT, new SyncSession.Listener() {
                    @Override
                    public void onState(int state) {
                        Map<SyncStateKey, Object> infos = new EnumMap<SyncStateKey, Object>(SyncStateKey.class);
                        infos.put(SyncStateKey.DATABASE, database);
                        // States run on the sync thread. A session state that SyncTools maps to
                        // null is dropped by notifyState.
                        notifyState(SyncTools.getSyncState(state), null, infos);
                    }

                    @Override
                    public boolean isCancelled() {
                        // The session reads this to stop early after stopSync. The run ends as
                        // SUSPENDED only if the resulting status maps to CANCELLED and a suspend
                        // was asked for.
                        return cancelled;
                    }
                });
                // Only IOException is caught. Any other exception leaves runSync at once, so the
                // run gets no history entry and no END_SYNC, though isSyncing still turns false.
                connector.close(null);
            } catch (IOException e) {
                Log.e(CoreConfig.TAG, TAG + "no connector", e);
                try {
                    connector.close(null);
                } catch (Exception ignored) {
                    // nothing more to release
                }
                // A connector failure still yields a history entry, from a Result with status
                // 8194; getPendingCount maps the same status on its own failures.
                result = new SyncSession.Result();
                result.status = 8194;
            }
            SyncRetCode dbCode = SyncTools.getSyncRetCode(result.status);
            // The last failing database's code is kept; a later OK database does not reset it. For
            // example, with CONTACT listed twice, the first failing and the second OK, the run
            // ends with the first database's code.
            if (dbCode != SyncRetCode.OK) {
                code = dbCode;
            }
            // COMMAND_FAILED still writes the received items and the server total. Any other
            // failure leaves the provider and the stored total as they were.
            if (dbCode == SyncRetCode.OK || dbCode == SyncRetCode.COMMAND_FAILED) {
                ContactsCloudProvider.write(context, result.items, result.deleted);
                prefs.edit().putInt("total_" + database, result.total).commit();
            }
            SyncHistory.DatabaseHistory h = new SyncHistory.DatabaseHistory();
            h.DatabaseName = database;
            h.ClientHistory.NumberAdded = result.clientAdded;
            h.ClientHistory.NumberReplaced = result.clientReplaced;
            h.ClientHistory.NumberDeleted = result.clientDeleted;
            h.ServerHistory.NumberAdded = result.serverAdded;
            h.ServerHistory.NumberReplaced = result.serverReplaced;
            h.ServerHistory.NumberDeleted = result.serverDeleted;
            // Read back from prefs: on success this is the new total, on failure the previous one,
            // and 0 if no sync has ever stored one.
            h.NumberItemsInSyncTotal = prefs.getInt("total_" + database, 0);
            // Counts the device's raw contacts as they are now, across every account, not only the
            // ones that were synced.
            h.NumberItemsInSyncBySource = countByAccount();
            dbHistories.add(h);
        }
        // The change happens after all databases have run. If the last failing database failed
        // with COMMAND_FAILED, the run is PARTIAL_OK, even when an earlier database failed another
        // way.
        if (code == SyncRetCode.COMMAND_FAILED) {
            code = SyncRetCode.PARTIAL_OK;
        }
        // The run is suspended only when the session reported CANCELLED and stopSync(true) asked
        // for a suspend. A stop without suspend ends as END_SYNC with CANCELLED.
        boolean suspended = code == SyncRetCode.CANCELLED && suspend;
        // The history is added before the final state, so an observer that reads getHistory on
        // END_SYNC or SUSPENDED finds this run.
        addHistory(code, type, dbHistories.toArray(new SyncHistory.DatabaseHistory[dbHistories.size()]), suspended);
        notifyState(suspended ? SyncState.SUSPENDED : SyncState.END_SYNC, code, null);
    }

    /** The device's contacts, counted per account. */
    private Map<SyncAccount, Integer> countByAccount() {
        Map<SyncAccount, Integer> counts = new HashMap<SyncAccount, Integer>();
        // Only rows not marked deleted are counted. A null cursor gives an empty map.
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE }, RawContacts.DELETED + "=0", null, null);
        if (c == null) {
            return counts;
        }
        try {
            while (c.moveToNext()) {
                // Contacts of no account are the phone's own: their display name is the string that the
                // screens give the phone's account (R.string.oP), which they look up by its name.
                SyncAccount account = new SyncAccount(c.isNull(0) && c.isNull(1) ? "oP" : c.getString(0), c.getString(0), c.getString(1), true, true);
                Integer n = counts.get(account);
                // For example, three rows of one account give a count of 3.
                counts.put(account, n == null ? 1 : n + 1);
            }
        } finally {
            c.close();
        }
        return counts;
    }

    private void addHistory(SyncRetCode code, SyncType type, SyncHistory.DatabaseHistory[] databases, boolean suspended) {
        SyncHistory h = new SyncHistory();
        h.Status = code;
        h.Date = System.currentTimeMillis();
        h.Type = type;
        h.Suspended = suspended;
        h.Databases = databases;
        // SyncHistoryList has no locking of its own, so adds from the sync thread and from
        // startSync's refusals are serialized here.
        synchronized (history) {
            history.add(h);
        }
    }

    private void notifyState(SyncState state, SyncRetCode code, Map<SyncStateKey, Object> infos) {
        // Drops states with no mapping, which the session listener can produce.
        if (state == null) {
            return;
        }
        // All observers of one state share a single map. ERROR_CODE is added only when a code is
        // given, so progress states carry no code.
        if (infos == null) {
            infos = new EnumMap<SyncStateKey, Object>(SyncStateKey.class);
        }
        if (code != null) {
            infos.put(SyncStateKey.ERROR_CODE, code);
        }
        // Observers run on the notifying thread, in registration order. An exception from one
        // reaches the caller of notifyState, and the observers after it are skipped.
        for (SyncObserver observer : observers) {
            observer.onSyncState(state, infos);
        }
    }

    @Override
    public void resumeLastSync() throws SyncException {
        // Starts the last request again as a new start, with the same checks. Before any start it
        // syncs CONTACT manually with the SYNC profile.
        startSync(lastProfile, lastDatabases, lastType);
    }

    @Override
    public void stopSync(boolean suspend) {
        // Has no effect when no sync is running. suspend is set before cancelled, so once the sync
        // thread sees the cancellation, it reads the matching suspend flag. SUSPENDING goes out on
        // the caller's thread before the session has actually stopped.
        if (isSyncing()) {
            this.suspend = suspend;
            cancelled = true;
            notifyState(SyncState.SUSPENDING, null, null);
        }
    }

    @Override
    public boolean isSyncing() {
        // True from just before the sync thread starts until that thread has sent its last state.
        return syncThread != null;
    }

    @Override
    public void getPendingCount(final SyncDatabase[] databases) throws SyncException {
        // An empty array is accepted and reports a pending count of 0.
        if (databases == null) {
            throw new SyncException(3);
        }
        // Runs on its own thread, independent of any sync in progress; its only result is the
        // GET_PENDING_COUNT state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long count = 0;
                SyncRetCode code = SyncRetCode.OK;
                for (SyncDatabase database : databases) {
                    if (database != SyncDatabase.CONTACT) {
                        continue;
                    }
                    BContactConnector connector = new BContactConnector();
                    try {
                        connector.initConnector(context, SyncTools.getDbId(database), new HashMap<String, String>(), null);
                        connector.open(1);
                        // Counts for every CONTACT entry are summed into a long, so a database
                        // listed twice is counted twice.
                        count += SyncSession.countChanges(context, SyncTools.getDbId(database), connector);
                        connector.close(null);
                    } catch (Exception e) {
                        Log.e(CoreConfig.TAG, TAG + "pending count", e);
                        // A failure sets the code, but the count gathered so far is kept and later
                        // databases are still counted.
                        code = SyncTools.getSyncRetCode(8194);
                        try {
                            connector.close(null);
                        } catch (Exception ignored) {
                            // nothing more to release
                        }
                    }
                }
                Map<SyncStateKey, Object> infos = new EnumMap<SyncStateKey, Object>(SyncStateKey.class);
                infos.put(SyncStateKey.PENDING_COUNT, Long.valueOf(count));
                notifyState(SyncState.GET_PENDING_COUNT, code, infos);
            }
        }, "sync-pending-count").start();
    }

    @Override
    public SyncHistoryList getHistory() {
        // Returns the live list rather than a copy; its getAll iterates over a copy.
        return history;
    }

    /** The number of items of the database that the server held after the last sync. */
    public static int getServerTotal(Context context, SyncDatabase database) {
        // Static, so code without the launcher instance can read the total that runSync stored,
        // from the same preferences file.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("total_" + database, 0);
    }

    @Override
    public void registerSyncObserver(SyncObserver observer) throws SyncException {
        if (observer == null) {
            throw new SyncException(3);
        }
        // contains compares with equals, so an observer equal to one already registered is not
        // added again.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterSyncObserver(SyncObserver observer) throws SyncException {
        if (observer == null) {
            throw new SyncException(3);
        }
        observers.remove(observer);
    }

    @Override
    public void registerServiceObserver(ServiceObserver observer) throws SyncException {
        // Service observers go into the SDK's list, not this launcher's, so close does not clear
        // them. A SyncException passes through unchanged; any other ApiException, such as code 1
        // when the SDK is gone, is wrapped in a SyncException.
        try {
            DefaultApiLauncher.getSDKInstance().registerServiceObserver(observer);
        } catch (SyncException e) {
            throw e;
        } catch (ApiException e) {
            throw new SyncException(e);
        }
    }
}
