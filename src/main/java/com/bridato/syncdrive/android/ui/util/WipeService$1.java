package com.bridato.syncdrive.android.ui.util;

import android.os.ResultReceiver;

class WipeService$1 implements Runnable {
    final WipeService service;
    final boolean fullWipe;
    final boolean wipeFlag;
    final ResultReceiver resultReceiver;

    WipeService$1(WipeService wipeService, boolean z, boolean z2, ResultReceiver resultReceiver) {
        this.service = wipeService;
        this.fullWipe = z;
        this.wipeFlag = z2;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public void run() {
        // fullWipe picks wipeAll over wipeLocal. wipeFlag is passed to either one.
        if (fullWipe) {
            service.mSyncDrive.wipeAll(wipeFlag, false, null);
        } else {
            service.mSyncDrive.wipeLocal(wipeFlag);
        }
        // The wiped state is recorded and the wipe finished before the receiver is told, so a
        // listener sees the completed state.
        service.mSyncDrive.setWiped(true);
        service.mSyncDrive.finishWipe();
        if (resultReceiver != null) {
            resultReceiver.send(0, null);
        }
        // The service stops itself only after the result has been sent.
        service.stopSelf();
    }
}
