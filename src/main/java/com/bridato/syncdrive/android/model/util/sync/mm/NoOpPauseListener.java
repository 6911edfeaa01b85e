/*
 * Pause listener whose onPause returns at once; backup uploads and deletions pass it.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore.PauseListener;

class NoOpPauseListener implements PauseListener {

    @Override
    public final void onPause() {
    }
}
