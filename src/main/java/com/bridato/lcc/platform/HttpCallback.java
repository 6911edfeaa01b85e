package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * Receives the outcome of an HttpOperation.
 */
public interface HttpCallback {

    /**
     * Called for every answer, whatever its status. body may be null; it is closed by the
     * operation once this method returns.
     */
    void onResponse(int statusCode, KeyValuePair[] headers, InputStream body, Object extras);

    /**
     * Called when no answer could be had.
     */
    void onError(Throwable t, Object extras);
}
