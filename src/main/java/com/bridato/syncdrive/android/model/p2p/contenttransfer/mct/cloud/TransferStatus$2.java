package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;

/**
 * Service-connection listener tied to one TransferStatus.
 */
class TransferStatus$2 implements MobileContentTransfer$ServiceConnectionListener {
    final TransferStatus status;

    TransferStatus$2(TransferStatus status) {
        this.status = status;
    }
}
