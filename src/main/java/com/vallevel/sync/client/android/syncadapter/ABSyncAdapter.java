/*
 * Runs contact syncs that the system asks this adapter for. A request for another authority than
 * the one given to the constructor is dropped, and so is one that comes while the sync launcher
 * already syncs. Otherwise the contact database is registered with its own configuration, and a
 * sync of it alone is started in manual or scheduled mode, as the extras say. The two checked
 * failures are logged and reported to the system through the SyncResult.
 */
package com.vallevel.sync.client.android.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;

/**
 * Sync adapter of the contacts: a sync that the system asks for on the authority of the adapter
 * starts a contact sync through the sync launcher of the API session.
 */
public class ABSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "ABSyncAdapter - ";

    protected final Context _context;
    protected final String _authority;

    public ABSyncAdapter(Context context, String authority) {
        // With autoInitialize true, the base class handles initialization requests itself by
        // marking the account syncable, without calling onPerformSync.
        super(context, true);
        _context = context;
        _authority = authority;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        // A null authority accepts any authority. A mismatch returns without marking syncResult,
        // so the system records a run without errors.
        if (_authority != null && !_authority.equals(authority)) {
            Log.w(CoreConfig.TAG, TAG + "onPerformSync - authority " + authority + " is not " + _authority);
            return;
        }
        // Missing extras, or extras without the manual flag, give a scheduled sync.
        boolean manual = extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        try {
            SyncLauncher launcher = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
            if (launcher.isSyncing()) {
                return;
            }
            // Registration comes first, so that startSync can name the contact database.
            launcher.registerDatabase(SyncDatabase.CONTACT, launcher.getDataBaseConfiguration(SyncDatabase.CONTACT));
            launcher.startSync(SyncProfile.SYNC, new SyncDatabase[] { SyncDatabase.CONTACT },
                    manual ? SyncType.SYNC_TYPE_MODE_MANUAL : SyncType.SYNC_TYPE_MODE_SCHEDULED);
        } catch (SyncException e) {
            Log.e(CoreConfig.TAG, TAG + "onPerformSync - sync not started for " + account, e);
            // I/O exceptions count as a soft error, which the system retries later. The
            // databaseError below is a hard error, which it doesn't retry.
            syncResult.stats.numIoExceptions++;
        } catch (ApiException e) {
            Log.e(CoreConfig.TAG, TAG + "onPerformSync - no sync launcher for " + account, e);
            // 1: no API session yet, the system may try again later; else the sync can't be run
            if (e.getErrorCode() == 1) {
                syncResult.stats.numIoExceptions++;
            } else {
                syncResult.databaseError = true;
            }
        }
    }
}
