/*
 * Reads the wipe options from each start intent and hands them to a WipeTask on a new thread. The
 * task runs a full wipe or a local-only wipe, marks the app as wiped, finishes the wipe, tells the
 * optional receiver and then stops the service.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.ui.application.SyncDrive;

import javax.inject.Inject;

/**
 * Clears the signed-out user's data off the main thread, when sign-out did not start from a
 * screen. Extras: "clear_hash_table", "no_nab_reset_app" (a local wipe only) and an optional
 * "result_receiver" told when the wipe is done.
 */
public class WipeService extends InjectedService {

    @Inject
    SyncDrive mSyncDrive;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean clearHashTable = intent != null && intent.getBooleanExtra("clear_hash_table", false);
        // A null intent gives a full wipe without clearing the hash table.
        boolean fullWipe = intent == null || !intent.getBooleanExtra("no_nab_reset_app", false);
        ResultReceiver resultReceiver = intent != null ? (ResultReceiver) intent.getParcelableExtra("result_receiver") : null;
        // The wipe runs on its own thread so that onStartCommand returns quickly on the main
        // thread.
        Thread thread = new Thread(new WipeTask(this, fullWipe, clearHashTable, resultReceiver), "WipeService");
        thread.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    static class WipeTask implements Runnable {
        final WipeService service;
        final boolean fullWipe;
        /**
         * Carries the clear_hash_table extra into either wipe call.
         */
        final boolean wipeFlag;
        final ResultReceiver resultReceiver;

        WipeTask(WipeService wipeService, boolean fullWipe, boolean wipeFlag, ResultReceiver resultReceiver) {
            this.service = wipeService;
            this.fullWipe = fullWipe;
            this.wipeFlag = wipeFlag;
            this.resultReceiver = resultReceiver;
        }

        @Override
        public void run() {
            if (fullWipe) {
                service.mSyncDrive.wipeAll(wipeFlag, false, null);
            } else {
                service.mSyncDrive.wipeLocal(wipeFlag);
            }
            service.mSyncDrive.setWiped(true);
            service.mSyncDrive.finishWipe();
            if (resultReceiver != null) {
                // Result code 0 with no data just signals completion.
                resultReceiver.send(0, null);
            }
            service.stopSelf();
        }
    }
}
