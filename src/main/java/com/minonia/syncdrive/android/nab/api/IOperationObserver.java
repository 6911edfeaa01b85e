package com.minonia.syncdrive.android.nab.api;

/**
 * Told once when an operation of the synchronization service ends.
 */
public interface IOperationObserver {

    /**
     * @param result the result; code 0 is success.
     */
    void onEnd(OperationResult result);
}
