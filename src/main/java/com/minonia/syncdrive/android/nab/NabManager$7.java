package com.minonia.syncdrive.android.nab;

class NabManager$7 implements IConnectionObserver {
    final NabManager manager;

    NabManager$7(NabManager manager) {
        this.manager = manager;
    }

    /**
     * Wakes waitForConnection, which waits on this same instance.
     */
    @Override
    public void wakeUpNab() {
        synchronized (this) {
            notifyAll();
        }
    }
}
