package com.bridato.syncdrive.android.ui.offline;

/**
 * Shows the message for messageId; posted through the main-looper handler so it runs on the UI
 * thread.
 */
class OfflineAccessManager$2 implements Runnable {
    final OfflineAccessManager manager;
    final int messageId;
    final boolean longDuration;

    OfflineAccessManager$2(OfflineAccessManager manager, int i, boolean z) {
        this.manager = manager;
        this.messageId = i;
        this.longDuration = z;
    }

    @Override
    public void run() {
        this.manager.toastFactory.makeToast(this.messageId, this.longDuration ? 1 : 0).show();
    }
}
