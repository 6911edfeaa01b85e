package com.minonia.android.transport.requestqueue;

/**
 * Told by a task when the request it ran is done or was cancelled.
 */
public interface OnRequestDoneListener<T, V> {

    void onRequestDone(RequestsQueue$ModelRequest<T, V> request);

    void onRequestCancelled(RequestsQueue$ModelRequest<T, V> request);
}
