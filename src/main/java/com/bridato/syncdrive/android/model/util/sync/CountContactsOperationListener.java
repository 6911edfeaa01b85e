/*
 * Receives the result of a contact-count call, copies the count into a LocalContentsInfo, then
 * wakes any thread waiting on this listener object. Success and failure both wake, so a waiter is
 * never left blocked by the call's outcome.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker.LocalContentsInfo;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/**
 * Takes the count of contacts to back up into a LocalContentsInfo and wakes the thread that waits
 * on this listener, whatever the outcome.
 */
class CountContactsOperationListener implements NabResultHandler {

    private final SyncServiceChecker checker;
    private final LocalContentsInfo info;

    CountContactsOperationListener(SyncServiceChecker checker, LocalContentsInfo info) {
        this.checker = checker;
        this.info = info;
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        // A null result, a missing key or a non-number leaves the counts unchanged; a count of 42
        // sets both pending and total to 42.
        Object count = result == null ? null : result.get("noOfContacts");
        if (count instanceof Number) {
            info.setPendingCount(((Number) count).intValue());
            info.setTotalCount(((Number) count).intValue());
        }
        wake();
    }

    @Override
    public void onNabCallFail(NabException exception) {
        wake();
    }

    /**
     * notifyAll needs this object's monitor, hence synchronized; waiters must wait on this same
     * listener.
     */
    private synchronized void wake() {
        notifyAll();
    }
}
