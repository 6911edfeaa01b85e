package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;

/**
 * This is a {@code FileActionListener} for a file action that was started from
 * the background service.<br>
 * It wraps a {@code ParcelableBackupSession} and finishes it when the action is done.
 */
class SyncService$MediaBackupFinishedListener implements FileActionListener {

    /**
     * May be null, in which case finishing the session is skipped.
     */
    final ParcelableBackupSession session;

    SyncService$MediaBackupFinishedListener(ParcelableBackupSession session) {
        this.session = session;
    }

    /**
     * Confirmation, input and result all finish the session and return false; progress does not.
     */
    @Override
    public final boolean shouldConfirm(final FileAction action) {
        notifySessionDone();
        return false;
    }

    @Override
    public final void onProgress(final FileAction action, final long current, final long max) {

    }

    @Override
    public final boolean onInput(final FileAction action, final String in) {
        notifySessionDone();
        return false;
    }

    @Override
    public final boolean onResult(final FileAction action, final Object res) {
        notifySessionDone();
        return false;
    }

    private void notifySessionDone() {
        if (session != null)
            session.finish();
    }

}
