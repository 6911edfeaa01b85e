package com.bridato.lcc;

/**
 * Receives the outcome of an LCCOperation.
 */
public interface LCCCallback {

    void onSuccess(LCCResponse response);

    void onError(Throwable t);

    /**
     * Transfer progress; total is -1 when unknown.
     */
    void onProgress(long done, long total);
}
