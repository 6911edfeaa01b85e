package com.minonia.syncdrive.android.nab;

import android.database.ContentObserver;

/**
 * Registered on the raw contacts once the first service call is made; remembers that the device's
 * contacts changed, so the next sync information asks for a fresh pending count.
 */
class NabSyncManager$ContactCountContentObserver extends ContentObserver {
    /** True at first, since nothing has been read yet. */
    private volatile boolean changed = true;

    NabSyncManager$ContactCountContentObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        changed = true;
    }

    final boolean hasChanged() {
        return changed;
    }

    final void resetChanged() {
        changed = false;
    }
}
