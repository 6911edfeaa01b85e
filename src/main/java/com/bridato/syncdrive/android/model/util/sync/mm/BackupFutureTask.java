/*
 * Future for a backup whose cancel first sets element zero of the array that startBackup also gave
 * to FlagCancelHandler, then does the normal FutureTask cancel.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class BackupFutureTask extends FutureTask<Boolean> {
    final boolean[] cancelFlag;

    final MessageManagerImpl owner;

    BackupFutureTask(MessageManagerImpl messageManagerImpl, Callable<Boolean> backupTask, boolean[] cancelFlag) {
        super(backupTask);
        this.owner = messageManagerImpl;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelFlag[0] = true;
        return super.cancel(mayInterruptIfRunning);
    }
}
