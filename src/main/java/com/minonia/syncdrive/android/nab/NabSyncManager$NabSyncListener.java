/*
 * Single no-argument callback that NabSyncManager invokes from notifyListeners when sync state
 * changes.
 */
package com.minonia.syncdrive.android.nab;

public interface NabSyncManager$NabSyncListener {
    public void onSyncChanged();
}
