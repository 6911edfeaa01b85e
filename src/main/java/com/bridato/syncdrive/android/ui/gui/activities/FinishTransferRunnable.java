/*
 * Runnable that calls finishTransfer on its activity only when allCategoriesDone reports every row
 * finished.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class FinishTransferRunnable implements Runnable {
    AbstractTargetTransferInProgressActivity activity;

    @Override
    public void run() {
        if (activity.allCategoriesDone()) {
            activity.finishTransfer();
        }
    }
}
