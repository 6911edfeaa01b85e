package com.bridato.rest;

/**
 * Receives the outcome of a RESTOperation: onSuccess for a status below 400, onError with a
 * RESTException for an error status, or with the failure when no answer came.
 */
public interface RESTCallback {

    void onSuccess(RESTResponse response);

    void onError(Throwable t);
}
