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
        boolean fullWipe = intent == null || !intent.getBooleanExtra("no_nab_reset_app", false);
        ResultReceiver resultReceiver = intent != null ? (ResultReceiver) intent.getParcelableExtra("result_receiver") : null;
        Thread thread = new Thread(new WipeService$1(this, fullWipe, clearHashTable, resultReceiver), "WipeService");
        thread.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
