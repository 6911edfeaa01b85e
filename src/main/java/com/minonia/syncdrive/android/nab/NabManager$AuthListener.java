package com.minonia.syncdrive.android.nab;

public interface NabManager$AuthListener {
    /**
     * Called once when an authentication attempt has ended; the listener is then dropped.
     */
    void onAuthFinished();
}
