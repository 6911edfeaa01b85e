package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

/**
 * Cancelled once the first element of the shared flag is set (by the task's cancel).
 */
class FlagCancelHandler implements CancelHandler {

    private final boolean[] cancelFlag;

    FlagCancelHandler(boolean[] cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    public final boolean isCancelled() {
        return cancelFlag[0];
    }
}
