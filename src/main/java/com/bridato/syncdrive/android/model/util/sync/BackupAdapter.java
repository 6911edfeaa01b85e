/*
 * Runs each system-requested sync by building a backup session on the syncing thread's looper and
 * blocking until that session's loop ends. onPerformSync prepares or reuses the thread's looper
 * and stores it in a shared field under a lock. It clears the field when the session returns.
 * onSyncCanceled quits whatever looper is stored, which ends the session's loop and lets
 * onPerformSync return.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.minonia.mockable.android.os.LooperUtils;
import com.minonia.util.Log;

/**
 * Implements {@link AbstractThreadedSyncAdapter} to provide sync capabilities to the Android
 * account manager.
 */
@AutoFactory(allowSubclasses=true)
public class BackupAdapter extends AbstractThreadedSyncAdapter {
    private final Log log;
    private final LocalBackupSessionFactory sessionFactory;
    private final LooperUtils looperUtils;

    /**
     * The looper of the sync in progress, or null; it is read and written only under lock, since
     * onSyncCanceled quits it from outside onPerformSync.
     */
    private Looper looper;
    private final Object lock = new Object();

    public BackupAdapter(@Provided Context context, @Provided Log log, @Provided LooperUtils looperUtils,
                         @Provided LocalBackupSessionFactory sessionFactory) {
        // Auto-initialize is on and parallel syncs are off, so one sync runs at a time and a
        // single looper field is enough.
        super(context, true, false);
        this.log = log;
        this.looperUtils = looperUtils;
        this.sessionFactory = sessionFactory;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.AbstractThreadedSyncAdapter#onPerformSync(android.accounts.Account, android.os.Bundle, java.lang.String, android.content.ContentProviderClient,
     * android.content.SyncResult)
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        final boolean isSyncStartedByApp = extras
                .getBoolean("com.bridato.syncdrive.android.model.util.sync.extra.FLAG_SYNC_FROM_APP");
        (new Object[1])[0] = isSyncStartedByApp;
        try {
            (new Object[1])[0] = System.currentTimeMillis();
            // Bit 0x40 is always added to the caller's flags. With no FLAGS extra, getInt yields
            // 0, giving 0x40; a value of 4 becomes 0x44.
            int flags = extras.getInt("com.bridato.syncdrive.android.model.util.sync.extra.FLAGS") | 0x40;
            Looper looper = acquireLooper();
            sessionFactory.create(looper, flags).start();
        } finally {
            (new Object[1])[0] = System.currentTimeMillis();
            // Runs even when the session throws, so a later cancel does not quit a looper that no
            // longer belongs to a sync.
            clearLooper(this.looper);
        }
    }

    private void clearLooper(Looper looper) {
        synchronized (lock) {
            // Clears the field only if the stored looper is still the one passed in.
            if (this.looper == looper) {
                this.looper = null;
            }
        }
    }

    private Looper acquireLooper() {
        synchronized (lock) {
            Looper looper = LooperUtils.myLooper();
            if (looper == null) {
                LooperUtils.prepare();
                looper = LooperUtils.myLooper();
            }
            this.looper = looper;
            return looper;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.AbstractThreadedSyncAdapter#onSyncCanceled()
     */
    @Override
    public void onSyncCanceled() {
        synchronized (lock) {
            if (looper != null) {
                looper.quit();
            }
        }
    }

}
