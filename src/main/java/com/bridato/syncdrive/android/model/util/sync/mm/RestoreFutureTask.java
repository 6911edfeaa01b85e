/*
 * Future for a restore whose cancel first sets element zero of the array that startRestore also
 * gave to FlagCancelHandler, then does the normal FutureTask cancel.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class RestoreFutureTask extends FutureTask<Boolean> {
    final boolean[] cancelFlag;

    final MessageManagerImpl owner;

    RestoreFutureTask(MessageManagerImpl messageManagerImpl, Callable<Boolean> restoreTask, boolean[] cancelFlag) {
        super(restoreTask);
        this.owner = messageManagerImpl;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelFlag[0] = true;
        return super.cancel(mayInterruptIfRunning);
    }
}
