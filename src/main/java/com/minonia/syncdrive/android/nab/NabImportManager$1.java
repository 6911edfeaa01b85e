package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

class NabImportManager$1 implements IOperationObserver {
    NabImportManager$1() {
    }

    @Override
    public void onEnd(OperationResult result) {
        // Wakes every thread waiting on this observer. Waiters must synchronize on this same
        // instance.
        synchronized (this) {
            notifyAll();
        }
    }
}
