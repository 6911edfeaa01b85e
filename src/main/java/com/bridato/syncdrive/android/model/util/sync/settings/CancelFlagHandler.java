/*
 * Reports cancellation by reading slot 0 of a boolean array shared with its creator, so a later
 * write to that slot shows on the next poll.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

class CancelFlagHandler implements CancelHandler {

    final SettingsRestoreManager manager;
    final boolean cancelled[];

    CancelFlagHandler(SettingsRestoreManager manager, final boolean cancelled[]) {
        super();
        this.manager = manager;
        this.cancelled = cancelled;
    }

    @Override
    public final boolean isCancelled() {
        // The array must hold at least one element, or this read throws.
        return this.cancelled[0];
    }
}
