package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

/**
 * Polling tick. It clears notifications once stopped or without the service; otherwise it re-posts
 * itself every 500 ms until the network counts as disconnected.
 */
class TransferStatus$1 implements Runnable {
    final TransferStatus status;

    TransferStatus$1(TransferStatus status) {
        this.status = status;
    }

    @Override
    public void run() {
        Object[] args = new Object[3];
        args[0] = Boolean.valueOf(status.stopped);
        args[1] = status.currentOperation;
        args[2] = Boolean.valueOf(status.isServiceConnected());
        if (status.stopped || !status.isServiceConnected()) {
            status.clearNotifications();
        } else if (!status.isDisconnected()) {
            status.scheduleCheck();
        }
    }
}
