package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.containers.DescriptionItem;

/**
 * ready is set only after startTransfer returns, so cancel ignores an operation that is still
 * starting.
 */
class TransferOperation$1 implements Runnable {
    DescriptionItem item;
    TransferOperation operation;

    @Override
    public void run() {
        operation.startTransfer(item);
        operation.ready = true;
    }
}
